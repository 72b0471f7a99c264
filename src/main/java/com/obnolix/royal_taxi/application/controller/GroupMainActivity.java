/*
 * Shows a list of groups in two modes, the user's own groups or all groups page by page, and opens
 * a group's detail screen when a row is tapped. Each mode sends a request through the shared
 * request manager, parses the JSON reply with Gson into a group list, and rebuilds the list
 * adapter from it. The field publicResult is replaced along with the adapter, so a tapped row's
 * position indexes the same list the row was drawn from. A single loading dialog is shown before
 * each request and hidden when its reply or error arrives. Error codes 827 and 401 get a
 * one-button alert, and any other code gets a toast.
 */
package com.obnolix.royal_taxi.application.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.application.connector.DownloadAppAlertInterface;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.DialogManager;
import com.obnolix.royal_taxi.manager.RequestAPIManager;
import com.obnolix.royal_taxi.model.FetchGroupObject;
import com.obnolix.royal_taxi.model.GroupDetailObject;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GroupMainActivity extends Activity {
	
	private TextView addBtn,backBtn;
	private LinearLayout allBtn,meBtn;
	private List<FetchGroupObject.DataObject> publicResult;
	private ListView listView;
	private TextView allBtnLine,meBtnLine;
	
	/**
	 * 1 selects the user's own groups and 0 selects all groups; it starts at 1, so the first
	 * onResume loads the user's groups, and it is also passed on as the "isMyGroup" extra.
	 */
	private int isMyGroupClicked = 1;
	private MyAdapter adapter;
	private Dialog dialog;
	
	private ProgressDialog loadingDialog;
	
    private View.OnClickListener listener;
    
    private RequestAPIManager mRequestAPIManager;
    
    private LinearLayout allGroupPagingLayout;
    private Button pagingLeftButton,pagingRightButton,pagingButton;
    
    /**
     * Zero-based page index for the all-groups list; the paging button always shows it plus one.
     */
    private int pagingNumber = 0;
    
	@Override
    public void onResume() {
        super.onResume();
        pagingNumber = 0;
        pagingButton.setText(pagingNumber+1+"");
        if (isMyGroupClicked==0) {
        	getAllGroupAPI();
        }else{
        	getMyGroupAPI();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		backBtn = (TextView)findViewById(R.id.backBtn);
		addBtn = (TextView)findViewById(R.id.addBtn);
		allBtn = (LinearLayout)findViewById(R.id.allBtn);
		allBtnLine = (TextView)findViewById(R.id.allBtnLine);
		meBtn = (LinearLayout)findViewById(R.id.meBtn);
		meBtnLine = (TextView)findViewById(R.id.meBtnLine);
		
		allGroupPagingLayout = (LinearLayout)findViewById(R.id.all_group_paging_layout);
		
		pagingLeftButton = (Button)findViewById(R.id.paging_left_btn);
		pagingRightButton = (Button)findViewById(R.id.paging_right_btn);
		pagingButton = (Button)findViewById(R.id.paging_button);
		
		mRequestAPIManager = RequestAPIManager.getInstance(this);
		
		pagingButton.setText(pagingNumber+1+"");
		
		listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// One listener serves every button, so each branch compares the clicked view with
				// a stored reference.
				if (v == backBtn) {
					GroupMainActivity.this.finish();
				}else if (v == addBtn) {
					Intent in = new Intent();
					in.setClass(GroupMainActivity.this, GroupDetailEditActivity.class);
					startActivity(in);
				}else if (v == allBtn) {
					// The request starts before the mode flag changes, but the flag is read only
					// when a reply arrives or a row is tapped, so it is already 0 by then.
					getAllGroupAPI();
					allBtnLine.setBackgroundColor(getResources().getColor(R.color.deep_blue));
					meBtnLine.setBackgroundColor(getResources().getColor(R.color.black));
					isMyGroupClicked = 0;
				}else if (v == meBtn) {
					getMyGroupAPI();
					allBtnLine.setBackgroundColor(getResources().getColor(R.color.black));
					meBtnLine.setBackgroundColor(getResources().getColor(R.color.deep_blue));
					isMyGroupClicked = 1;
				}else if  (v == pagingLeftButton) {
					// Stops at the first page, so the index never goes below zero.
					if (pagingNumber<=0) { 
						return;
					}
					pagingNumber--;
					pagingButton.setText(pagingNumber+1+"");
					getAllGroupAPI();
				}else if (v == pagingRightButton){
					// The label is not updated here; the all-groups reply sets it, and if that
					// page is empty the reply steps the index back to the last page.
					pagingNumber++;
					getAllGroupAPI();
				}else if (v == pagingButton){
				}
				
			}
		};
		
		pagingButton.setOnClickListener(listener);
		pagingLeftButton.setOnClickListener(listener);
		pagingRightButton.setOnClickListener(listener);
		
		backBtn.setOnClickListener(listener);
		addBtn.setOnClickListener(listener);
		allBtn.setOnClickListener(listener);
		meBtn.setOnClickListener(listener);
		
		listView = (ListView)findViewById(R.id.listView1);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// publicResult holds the same list the current adapter draws, so the tapped
				// position picks that row's group id.
				getGroupAPI(publicResult.get(position).getgID());
			}
		});
	}
	

	
	/**
	 * Lets the user jump to page 1 to 10; the chosen number is shown as is and stored one lower,
	 * e.g. picking 3 shows "3", stores 2 and requests page "20".
	 */
	public void showPagingDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		
		final NumberPicker picker = new NumberPicker(this);
		picker.setMinValue(1);
		picker.setMaxValue(10);
		
		builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pagingNumber = picker.getValue();
				pagingButton.setText(pagingNumber+"");
				pagingNumber--;
				getAllGroupAPI();
			}
		});
		FrameLayout parent = new FrameLayout(this);
		parent.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		
		builder.setView(parent);
		builder.create().show();
	}
	
	private void setAllList(FetchGroupObject resultObj){
		setAllListDetail(listView, resultObj.getData());
	}
	
	public class MyAdapter extends BaseAdapter{

		/**
		 * Rows are read straight from this list, and a null list counts as zero rows.
		 */
		List<com.obnolix.royal_taxi.model.FetchGroupObject.DataObject> result;
		public MyAdapter(List<com.obnolix.royal_taxi.model.FetchGroupObject.DataObject> result){
			this.result = result;
		}
		@Override
		public int getCount() {
			if (result!=null) {
				return result.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Each call inflates a new row and fills it from the item at this position.
			View activityView = getLayoutInflater().inflate(R.layout.activity_group_main_list_item, parent,false);
			TextView groupName = (TextView)activityView.findViewById(R.id.groupName);
			TextView groupAdmin = (TextView)activityView.findViewById(R.id.groupAdmin);
			TextView groupDetail = (TextView)activityView.findViewById(R.id.groupDetail);
			TextView groupDefaultTV = (TextView)activityView.findViewById(R.id.preset_group_textview);
			groupDefaultTV.setTextColor(getResources().getColor(R.color.deep_green));
			TextView groupOwnerPhone = (TextView)activityView.findViewById(R.id.groupOwnerPhoneLabel);
			
			if (result!=null) {
				groupName.setText(result.get(position).getGroupName());
				groupAdmin.setText(result.get(position).getOwnerName());
				groupDetail.setText(result.get(position).getGroupDesc());
				String path = result.get(position).getGroupPic();
				groupOwnerPhone.setText(result.get(position).getOwnerPhone());
				// Any exception from the picture load is caught, so the row is still returned
				// without a photo.
				try {
					Picasso.with(GroupMainActivity.this)
	            	.load(path)
	            	.resize(250,250)
	            	.centerCrop()
	            	.into((ImageView)activityView.findViewById(R.id.groupPhoto));
				} catch (Exception e) {
				}
				
				// The default-group label is set only when the stored main group id is non-empty,
				// is not "nothing", and equals this row's group id; otherwise the label keeps its
				// layout text.
				SharedPreferences mPrefs = getSharedPreferences("GroupData", MODE_PRIVATE);
				String myMainGroupID =mPrefs.getString("myMainGroupID", "");
				if (myMainGroupID!=null && myMainGroupID.length()!=0 && !myMainGroupID.equals("nothing")) {
					if (myMainGroupID.equals(result.get(position).getgID())) {
						groupDefaultTV.setText("("+getResources().getString(R.string.default_group)+")");
					}
				}

			}
			return activityView;
		}
		
	}
	
	/**
	 * Fetches one group's details and starts the detail screen, passing the user's role as the
	 * "groupType" extra.
	 */
	private void getGroupAPI(String gid){
		showLoadingMask();
		mRequestAPIManager.getGroupAPIRequest(gid, 0, 1, new APIDataResponseStringInterface() {
			
			@Override
			public void onResponse(String result, String errCode) {
				hideLoadingHUD();
				Gson gson = new Gson();
				GroupDetailObject groupObject = gson.fromJson(result, GroupDetailObject.class);
				
				Intent in = new Intent();
				in.setClass(GroupMainActivity.this, GroupDetailActivity.class);
				
				// The checks run in order, so an admin gets 4 or 1 even if also a member; after
				// that come pending approval (3), member (0), and otherwise 2. For example, an
				// admin whose approve status is 2 gets 4.
				if (groupObject.getData().getAdmin()!=null && groupObject.getData().getAdmin()) {
					if (groupObject.getData().getApproveStatus()==2) {
						in.putExtra("groupType", 4);
					}else{
						in.putExtra("groupType", 1);
					}
					
				}else if (groupObject.getData().getPendingApproval()!=null && groupObject.getData().getPendingApproval()) {
						in.putExtra("groupType", 3);
				}else if (groupObject.getData().getMember()) {
					in.putExtra("groupType", 0);
				}else{
					in.putExtra("groupType", 2);
				}
				in.putExtra("getOwnerName", groupObject.getData().getOwnerName());
				in.putExtra("groupName", groupObject.getData().getGroupName());
				// The member count is sent as a string, and "0" is used when the list is absent.
				if (groupObject.getData().getMemberList()==null) {
					in.putExtra("groupMember", "0");
				}else{
					in.putExtra("groupMember", ""+groupObject.getData().getMemberList().size());
				}
				in.putExtra("groupDetail", groupObject.getData().getGroupDesc());
				in.putExtra("gID", groupObject.getData().getgID());
				in.putExtra("groupPic", groupObject.getData().getGroupPic());
				in.putExtra("isMyGroup", isMyGroupClicked);
				startActivity(in);
			}
			
			@Override
			public void onErrorResponse(String error, String errCode) {
				hideLoadingHUD();
				// 827 shows an alert whose OK opens the store listing for the driver app and then
				// ends the process; 401 shows an alert whose OK opens login.
				if (Integer.parseInt(errCode)==827) {
					DialogManager.getInstance(GroupMainActivity.this, false).showOneButtonAlertDialogBuilder(error, new DownloadAppAlertInterface() {
						
						@Override
						public void onOkClick() {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obnolix.royal_taxi.driver"));
							startActivity(intent);
							System.exit(0);
						}

						@Override
						public void onCancelClick() {
							
						}
					});
				}else if (Integer.parseInt(errCode)==401) {
					DialogManager.getInstance(GroupMainActivity.this, false).showOneButtonAlertDialogBuilder(error, new DownloadAppAlertInterface() {
						
						@Override
						public void onOkClick() {
							Intent intent = new Intent();
			                intent.setClass(GroupMainActivity.this, LoginActivity.class);
			                // These flags start login in a new task and clear the old one, so the
			                // back button cannot return to this screen.
			                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			                startActivity(intent);
						}

						@Override
						public void onCancelClick() {
							
						}
					});
				}else{
					DialogManager.getInstance(GroupMainActivity.this, false).showToast(error);
				}
			}
		});
	}
	
	private void getMyGroupAPI(){
		// The user's groups have no paging, so the paging bar is hidden in this mode.
		allGroupPagingLayout.setVisibility(View.GONE);
		showLoadingMask();
		mRequestAPIManager.getMyGroupAPIRequest(false, new APIDataResponseStringInterface() {
			
			@Override
			public void onResponse(String result, String errCode) {
				hideLoadingHUD();
				Gson gson = new Gson();
				FetchGroupObject resultOBJ = gson.fromJson(result, FetchGroupObject.class);
				// publicResult and the adapter are both replaced from the same reply, which keeps
				// tap positions in step with the rows shown.
				publicResult = resultOBJ.getData();
				setAllList(resultOBJ);
				// setAllList has just created the adapter, so it is never null here.
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onErrorResponse(String error, String errCode) {
				hideLoadingHUD();
				if (Integer.parseInt(errCode)==827) {
					DialogManager.getInstance(GroupMainActivity.this, false).showOneButtonAlertDialogBuilder(error, new DownloadAppAlertInterface() {
						
						@Override
						public void onOkClick() {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obnolix.royal_taxi.driver"));
							startActivity(intent);
							System.exit(0);
						}

						@Override
						public void onCancelClick() {
							
						}
					});
				}else if (Integer.parseInt(errCode)==401) {
					DialogManager.getInstance(GroupMainActivity.this, false).showOneButtonAlertDialogBuilder(error, new DownloadAppAlertInterface() {
						
						@Override
						public void onOkClick() {
							Intent intent = new Intent();
			                intent.setClass(GroupMainActivity.this, LoginActivity.class);
			                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			                startActivity(intent);
						}

						@Override
						public void onCancelClick() {
						}
					});
				}else{
					DialogManager.getInstance(GroupMainActivity.this, false).showToast(error);
				}
			}
		});
	}
	
	
	/**
	 * Shows the paging bar and requests the page named by pagingNumber.
	 */
	private void getAllGroupAPI(){
		
		allGroupPagingLayout.setVisibility(View.VISIBLE);
		// page number with a trailing zero, the first page is "0"
		String pageCount = pagingNumber+"0";
		if (pagingNumber==0) {
			pageCount = "0";
		}
		
		showLoadingMask();
		mRequestAPIManager.getAllGroupAPIRequest(pageCount,new APIDataResponseStringInterface() {
			
			@Override
			public void onResponse(String result, String errCode) {
				hideLoadingHUD();	
				Gson gson = new Gson();
				FetchGroupObject resultOBJ = gson.fromJson(result, FetchGroupObject.class);
				
				// An empty page leaves the old list on screen and steps back one page, e.g. moving
				// right from index 3 to 4 and getting no data returns the index to 3 and the label
				// to "4"; at index 0 the index stays 0.
				if (resultOBJ.getData().size()<=0) {
					if (pagingNumber!=0) {
						pagingNumber--;
					}
					pagingButton.setText(pagingNumber+1+"");
					return;
				}
				
				// The label is set only from the reply, so it matches the page that is actually
				// shown.
				pagingButton.setText(pagingNumber+1+"");
				publicResult = resultOBJ.getData();
				setAllList(resultOBJ);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onErrorResponse(String error, String errCode) {
				hideLoadingHUD();
				if (Integer.parseInt(errCode)==827) {
					DialogManager.getInstance(GroupMainActivity.this, false).showOneButtonAlertDialogBuilder(error, new DownloadAppAlertInterface() {
						
						@Override
						public void onOkClick() {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obnolix.royal_taxi.driver"));
							startActivity(intent);
							System.exit(0);
						}

						@Override
						public void onCancelClick() {
							
						}
					});
				}else if (Integer.parseInt(errCode)==401) {
					DialogManager.getInstance(GroupMainActivity.this, false).showOneButtonAlertDialogBuilder(error, new DownloadAppAlertInterface() {
						
						@Override
						public void onOkClick() {
							Intent intent = new Intent();
			                intent.setClass(GroupMainActivity.this, LoginActivity.class);
			                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			                startActivity(intent);
						}

						@Override
						public void onCancelClick() {
							
						}
					});
				}else{
					DialogManager.getInstance(GroupMainActivity.this, false).showToast(error);
				}
			}
		});
	}
	/**
	 * Each reply gets a new adapter over its list instead of changing the old adapter's data.
	 */
	private void setAllListDetail(ListView l,List<com.obnolix.royal_taxi.model.FetchGroupObject.DataObject> result){
		
		adapter = new MyAdapter(result);
		l.setAdapter(adapter);
	}
	
	/**
	 * The mask is created only when none exists, so overlapping requests share one dialog, and the
	 * first reply to arrive hides it. Any failure to show it is caught, and the request still goes
	 * out.
	 */
	private void showLoadingMask(){
    	try {
    		if (loadingDialog == null) {
    		// The empty title and message are left blank because the custom progress layout
    		// replaces the dialog's content.
    		loadingDialog = ProgressDialog.show(this, "", "");
        	
    		loadingDialog.setContentView(R.layout.progress_dialog);
    		loadingDialog.setIndeterminate(true);
    		loadingDialog.show();
    		}
		} catch (Exception e) {
		}
    }
	
	private void hideLoadingHUD() {
		try {
	        // Nothing is done while the activity is finishing, until onDestroy, where the
	        // activity is destroyed and the mask goes with it.
	        if (loadingDialog != null && (!isFinishing() || isDestroyed()))
	        {
	            // The reference is cleared only when the dialog was showing, so a dialog that is
	            // not showing keeps blocking new ones from being created.
	            if (loadingDialog.isShowing()){
	                loadingDialog.cancel();
	                loadingDialog = null;
	            }
	        }
		} catch (Exception e) {
		}
    }
	
	@Override
	public void onDestroy() {
        super.onDestroy();
        // Hiding runs after super.onDestroy, when isDestroyed is true, so the finishing check in
        // hideLoadingHUD no longer blocks the cancel.
        hideLoadingHUD();
        // Removes this activity from the shared request manager.
        mRequestAPIManager.unregister(this);
    }

}
