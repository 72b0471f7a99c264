/*
 * Shows a draggable window, drawn over other apps, that lists incoming orders as rows, each of
 * which removes itself after a ten-second countdown. The constructor builds the window and
 * registers a broadcast receiver whose three actions call show or hide, but show does nothing
 * until setEnable(true) has been called. setItemlist always updates the count label; while the
 * window is shown it also syncs CurrentOrderlist with the new list and adds a row for each order
 * id it has not seen before. Each row's wrapper runs a once-a-second handler tick that redraws the
 * row from its latest order and removes the row at zero. Header and row clicks are passed to the
 * onItemClickListener.
 */
package com.obnolix.royal_taxi.application.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.UtilToolsManager;
import com.obnolix.royal_taxi.model.TakeOrderObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The view itself is the root of the window: child index 0 holds the inflated header, and order
 * rows are inserted from index 1 downward.
 */
public class FloatingWindowView extends LinearLayout {

    private String TAG = "Floating Window";
    private LinearLayout mActionBar;
    private View mContentView;
    private ImageView AnchorImageV;
    private TextView OrderCountTV,MakeOrderTV;

    private WindowManager.LayoutParams mWindowLayoutParams;
    private WindowManager mWindowManager;
    /**
     * Offset of the finger inside this view at ACTION_DOWN. Subtracting it during a drag keeps the
     * point that was grabbed under the finger.
     */
    private float mTouchStartX=0, mTouchStartY=0;

    /**
     * Top edge of the activity's visible frame, measured once in init. Raw touch Y is reduced by
     * this value before the window is positioned.
     */
    private int mStatusBarHeight;

    private int mScreenHeight, mScreenWidth, mLastWindowHeight;
    private float mRawX, mRawY;


    private ApplicationStateReceiver mReceiver;

    /**
     * isShow records whether show has made the window visible. enableFloatingWindow starts false,
     * so show does nothing until setEnable(true) is called.
     */
    private boolean isShow,enableFloatingWindow;

    /**
     * Wrappers keyed by order id as a string, kept in insertion order. An entry stays after its
     * row times out or is cancelled, so an order whose id keeps arriving is only refreshed and not
     * shown again. It can return only after a non-empty list has dropped its id.
     */
    private Map<String, OrderDataObjectSamGorEdition> CurrentOrderlist = new LinkedHashMap<>();
    /**
     * Rows that are still on screen; a row's cancelled callback removes it from here when the row
     * leaves the window.
     */
    private ArrayList<TakeOderItemCell> CurrentCelllist = new ArrayList<>();


    /**
     * Kept so the row renderer can obtain the UtilToolsManager instance that builds the remark
     * text.
     */
    public Context context;



    /**
     * When init succeeds, the view has already been added to the window manager before the
     * constructor returns, hidden until show is called.
     */
    public FloatingWindowView(Context context) {
        super(context);
        this.context = context;
        try{
            init();
        }catch (Exception e){
            // init failed part-way: what it took is released, so its receiver does not show() a
            // window that was never added.
            release();
        }

    }


    private onItemClickListener mClickListener;


    /**
     * The listener may stay null; every click handler checks for null before calling it.
     */
    public void setonItemClickListener(onItemClickListener clickListener ) {
       this.mClickListener = clickListener;
    }

    public void setEnable(boolean enable){
        this.enableFloatingWindow = enable;
    }

    /**
     * Only records the touch position and returns the superclass result, so children still receive
     * their events. On ACTION_DOWN, getX and getY are relative to this view, which gives the grab
     * offset used by updateViewPosition.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        mRawX = event.getRawX();
        mRawY = event.getRawY() - mStatusBarHeight;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchStartX = event.getX();
            mTouchStartY = event.getY();

        }
        return super.onInterceptTouchEvent(event);
    }



    private void init() {
        // Needs an Activity context. With any other context the cast throws, and nothing is
        // registered or added.
        Activity activity = (Activity) getContext();
        this.setOrientation(LinearLayout.VERTICAL);
        // The view starts GONE and only show makes it visible.
        this.setVisibility(View.GONE);
        // 初始化广播接收器获取后台、前台运行状态
        mReceiver = new ApplicationStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mainService.Home");
        intentFilter.addAction("mainService.OtherApplication");
        intentFilter.addAction("mainService.Application");
        // Registered on the application context, and release unregisters it on that same context.
        // Only this app's service sends these actions, so from Android 13 it is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().getApplicationContext().registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().getApplicationContext().registerReceiver(mReceiver, intentFilter);
        }
        isShow = false;
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.custom_floatingwindow, null);

        mActionBar = (LinearLayout) mContentView.findViewById(R.id.acitonbar);
        AnchorImageV = (ImageView) mContentView.findViewById(R.id.anchorimage);
        // Each MOVE and UP moves the window to the latest raw point. Returning true consumes the
        // gesture, so the anchor keeps receiving the MOVE events.
        AnchorImageV.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                mRawX = event.getRawX();
                mRawY = event.getRawY() - mStatusBarHeight;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updateViewPosition();
                        break;
                    case MotionEvent.ACTION_UP:
                        updateViewPosition();
                        break;
                }
                return true;
            }
        });

        OrderCountTV = (TextView) mContentView.findViewById(R.id.ordertextview);
        // Tapping the count label reports onResumeClick; the make-order label below reports
        // onMakeOrderClick.
        OrderCountTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickListener!=null){
                    mClickListener.onResumeClick();
                }
            }
        });

        MakeOrderTV = (TextView) mContentView.findViewById(R.id.takeordertextview);
        MakeOrderTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickListener!=null){
                    mClickListener.onMakeOrderClick();
                }
            }
        });

        DisplayMetrics outMetrics = new DisplayMetrics();
        mWindowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(outMetrics);

        //Get screen screen height and width
        mScreenHeight = outMetrics.heightPixels + 200;
        // This is the MATCH_PARENT constant, not a pixel count, so the window spans the full
        // display width.
        mScreenWidth = WindowManager.LayoutParams.MATCH_PARENT;

        //Include screen bar height
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top edge of the visible display frame is used as the status bar height in the drag
        // and default-position calculations.
        mStatusBarHeight = rect.top;

        // floating window param
        mWindowLayoutParams = new WindowManager.LayoutParams();
        // Overlay windows need the draw-over-other-apps permission. Without it the addView below
        // throws and the constructor releases the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        mWindowLayoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so the overlay never takes key input. Not touch-modal, so touches outside
        // its bounds go to the windows behind it.
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        mWindowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWindowLayoutParams.x = 0;
        // Places the window 50 px below the measured status bar height until the first drag.
        mWindowLayoutParams.y = mStatusBarHeight + 50;//default

        mWindowLayoutParams.width=mScreenWidth;
        mWindowLayoutParams.height =  WindowManager.LayoutParams.WRAP_CONTENT;
        // WRAP_CONTENT is stored here so that show can restore it after hide has set the height to
        // 0. Nothing else changes this value.
        mLastWindowHeight = mWindowLayoutParams.height;

        //content view fills the window width
        LinearLayout.LayoutParams contentViewParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mContentView.setLayoutParams(contentViewParams);
        // The header becomes child 0 of this layout before the layout itself is added as a window.
        // addItem relies on that index when it inserts rows at 1.
        addView(mContentView);
        mWindowManager.addView(this, mWindowLayoutParams);

    }

    /**
     * Show the floating window when it is enabled
     */
    public void show() {
        // All three conditions must hold: init got as far as inflating, the window is not already
        // shown, and it has been enabled. A repeated Home broadcast is therefore a no-op.
        if (mContentView != null && !isShow&&enableFloatingWindow) {
            Log.d(TAG, "show()");
            mWindowLayoutParams.height = mLastWindowHeight;
            mWindowManager.updateViewLayout(this, mWindowLayoutParams);
            setVisibility(View.VISIBLE);
            isShow = true;

        }
    }

    /**
     * Hide the floating window
     */
    public void hide() {
        if (mContentView != null && isShow) {
            Log.d(TAG, "hide()");
            // Setting the height to 0 as well as GONE shrinks the window itself, not just its
            // content.
            mWindowLayoutParams.height = 0;
            mWindowManager.updateViewLayout(this, mWindowLayoutParams);
            setVisibility(View.GONE);
            isShow = false;
        }
    }

    /**
     * Release floating window resource
     */
    public void release() {
        // Any exception, such as removeView on a window that was never added, is swallowed. In
        // that case isShow is left unchanged.
        try {
            if (mWindowManager != null && mContentView != null) {
                Log.d(TAG, "release()");
                // Unregistered first, so it is released even when the window was never added and
                // removeView throws.
                getContext().getApplicationContext().unregisterReceiver(mReceiver);

                //容易出错
                mWindowManager.removeView(this);
                isShow = false;

            }
        } catch (Exception ex) {

        }
    }

    /**
     * Control floating window view
     */
    private void updateViewPosition() {
        // Example: with a grab offset of (30, 20), a raw point of (130, 400) and a status bar of
        // 60, the window moves to x 100, y 320.
        mWindowLayoutParams.x = (int) (mRawX - mTouchStartX);
        mWindowLayoutParams.y = (int) (mRawY - mTouchStartY);
        mWindowManager.updateViewLayout(this, mWindowLayoutParams);
    }

    /**
     * Receive broadcast message to show or hide floating window when scene change
     */
    private class ApplicationStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive:" + action);
            // Home shows the window; the other two actions both hide it.
            if (action.equals("mainService.Home")) {
                show();
            }
            if (action.equals("mainService.OtherApplication")) {
                hide();
            }
            if (action.equals("mainService.Application")) {
                hide();
            }
        }
    }

    public void setItemlist(List<TakeOrderObject.OrderDataObject.OrderList> itemlist){
        // The count label is written before the isShow check, so it stays current even while the
        // window is hidden.
        OrderCountTV.setText("接貨（"+itemlist.size()+"）");

        if(!isShow){
            // 如果視窗沒開 就不做
            return;
        }

        try{
            // Pruning only happens for a non-empty list. An empty list leaves CurrentOrderlist as
            // it is, so the next non-empty list is treated as an update, not as a fresh fill.
            if(itemlist.size()>0){
                Map<String, TakeOrderObject.OrderDataObject.OrderList> tempMap = new LinkedHashMap<>();
                for (final TakeOrderObject.OrderDataObject.OrderList item : itemlist) {
                    tempMap.put(""+item.getOrderId(),item);
                }

                // 先把新清單裡沒有的訂單從現在清單刪掉
                Iterator<Map.Entry<String, OrderDataObjectSamGorEdition>> iterator = CurrentOrderlist.entrySet().iterator();
                while (iterator.hasNext()) {

                    if(!tempMap.containsKey(iterator.next().getKey())){
                        iterator.remove();
                    }
                }
            }


            // 如果現在清單裡是空的
            if (CurrentOrderlist.size() == 0) {
                // 把新的依序加進去
                for (int i =itemlist.size();i> 0; i--) {
                    // The loop walks backwards because addItem inserts at index 1. For the list
                    // [A, B, C], the inserts run C, B, A and leave the rows in the order A, B, C
                    // under the header.
                    OrderDataObjectSamGorEdition tempitem = new OrderDataObjectSamGorEdition(itemlist.get(i-1));
                    CurrentOrderlist.put(""+itemlist.get(i-1).getOrderId(), tempitem);
                    addItem(tempitem);
                }
            }else {
                // 新增這這回比上回多的資料
                for (int i =itemlist.size();i> 0; i--) {
                    // For a known id, the new order object is swapped into its wrapper, and the
                    // row shows it at its next one-second tick. Re-putting an existing key does
                    // not change its position in the map. Unknown ids get a new row inserted at
                    // the top.
                    if(CurrentOrderlist.containsKey(""+itemlist.get(i-1).getOrderId())){
                        OrderDataObjectSamGorEdition tempitem =  CurrentOrderlist.get(""+itemlist.get(i-1).getOrderId());
                        tempitem.mOrder = itemlist.get(i-1);
                        CurrentOrderlist.put(""+itemlist.get(i-1).getOrderId(), tempitem);
                    }else{
                        OrderDataObjectSamGorEdition tempitem = new OrderDataObjectSamGorEdition(itemlist.get(i-1));
                        CurrentOrderlist.put(""+itemlist.get(i-1).getOrderId(), tempitem);
                        addItem(tempitem);
                    }
                }
            }
        }catch (Exception e){

        }
    }
    /**
     * The click handler reads order.mOrder at click time, so it reports the order most recently
     * stored by setItemlist. It is the cell's inflated layout, not the cell object, that goes into
     * the window, directly under the header.
     */
    public void addItem(OrderDataObjectSamGorEdition order){
        TakeOderItemCell cell = new TakeOderItemCell(this.getContext());
        // Binding the order starts its countdown right away.
        cell.setOrderDataObjectSamGorEdition(order);
        cell.orderContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickListener!=null){
                    mClickListener.onClickItem(order.mOrder);
                }
            }
        });
        CurrentCelllist.add(cell);
        this.addView(cell.itemView(),1);
    }

    /**
     * Removes a direct child of this layout. The row cancel callback passes the row's inflated
     * layout here.
     */
    public void removeItem(View cell){
        this.removeView(cell);
    }

    /**
     * Pairs the latest order object for an id with that row's countdown state. The handler and
     * runnable only exist after setTimeCancelUpdater has been called.
     */
    private class OrderDataObjectSamGorEdition{
        public TakeOrderObject.OrderDataObject.OrderList mOrder;
        public int timeCancel;
        public boolean isCancel;

        private TimeCancelUpdater mTimeCancelUpdater;
        private Handler mHandler;
        private Runnable mRunnable;



        public OrderDataObjectSamGorEdition(TakeOrderObject.OrderDataObject.OrderList order){
            this.mOrder = order;
            // The countdown length in one-second ticks.
            this.timeCancel = 10;
            this.isCancel = false;
        }

        /**
         * Must run before setisCancel, which uses the handler, runnable and updater created here.
         * new Handler() binds to the calling thread's looper, so the ticks and row updates run on
         * that thread.
         */
        public void setTimeCancelUpdater(TimeCancelUpdater updater){
            this.mTimeCancelUpdater = updater ;


            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // Trace: the tick calls update(10) immediately, then 9 down to 1 one second
                    // apart, and about ten seconds after the start it calls cancelled() and stops
                    // posting.
                    if(timeCancel>0){
                        Log.d(TAG,"取消（"+timeCancel+"）");
                        mTimeCancelUpdater.update(timeCancel);
                        timeCancel--;
                        mHandler.postDelayed(this, 1000);

                    }else{
                        mHandler.removeCallbacks(this);
                        mTimeCancelUpdater.cancelled();
                    }
                }
            };

            mHandler.post(mRunnable);
        }

        /**
         * true removes any pending tick and takes the row away at once. false does nothing.
         */
        public void setisCancel(boolean set){
            if(set){
                mHandler.removeCallbacks(mRunnable);
                mTimeCancelUpdater.cancelled();
            }
        }
    }
    /**
     * The row's side of the countdown: update redraws the row with the seconds left, and cancelled
     * removes the row.
     */
    private interface TimeCancelUpdater{
        void update(int sec);
        void cancelled();
    }


    /**
     * Extends LinearLayout, but only its inflated layout is ever placed in the window. The public
     * fields point into that layout.
     */
    private class TakeOderItemCell extends LinearLayout {

        private View mContentView;
        private OrderDataObjectSamGorEdition mOrder;

        public LinearLayout orderContentView;

        public TextView orderTag;

        public TextView startpoint;

        public TextView endpoint;

        public TextView endpoint2;

        public TextView time;

        public TextView remark;

        public TextView name;

        public TextView timecancel;

        public TakeOderItemCell(Context context) {
            super(context);
            mContentView = LayoutInflater.from(context).inflate(R.layout.cell_takeorder_item_floatingwindow, null);
            orderContentView = mContentView.findViewById(R.id.ordercontent);
             orderTag = mContentView.findViewById(R.id.orderTag);
             startpoint = mContentView.findViewById(R.id.startPoint);
             endpoint = mContentView.findViewById(R.id.endPoint);
             endpoint2 = mContentView.findViewById(R.id.endPoint2);
             time = mContentView.findViewById(R.id.time);
             remark = mContentView.findViewById(R.id.remark);
             name = mContentView.findViewById(R.id.name);
             timecancel = mContentView.findViewById(R.id.timecancel);

        }

        public View itemView(){
            return mContentView;
        }

        /**
         * Starts the order's countdown with an updater that is bound to this cell's views.
         */
        public void setOrderDataObjectSamGorEdition(OrderDataObjectSamGorEdition order){
            mOrder = order;
            mOrder.setTimeCancelUpdater(new TimeCancelUpdater() {
                @Override
                public void update(int sec) {
                    timecancel.setText("取消（"+sec+"）");
                    // The row is redrawn from the wrapper's current order on every tick. The first
                    // tick is posted, not run inline, so the fields stay empty until it runs.
                    setitem(mOrder.mOrder);
                }

                @Override
                public void cancelled() {
                     // Removes the row from the window and this cell from the cell list. The id
                     // stays in CurrentOrderlist.
                     removeItem(mContentView);
                     CurrentCelllist.remove(TakeOderItemCell.this);
                }
            });

            timecancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the countdown label ends the countdown at once.
                    mOrder.setisCancel(true);
                }
            });

        }


        /**
         * Fills one row from an order: the tag and name, the end points, colours from the flag
         * bits, the booking time text, and a remark line built from options, tip, remarks, stops
         * and the time again.
         */
        private void setitem(TakeOrderObject.OrderDataObject.OrderList item) {
            // Street clients get a fixed tag and a hidden name. Other orders are tagged by whether
            // they belong to a group, and group orders show the group name.
            if(item.isStreetClient()){
                orderTag.setBackgroundColor(Color.parseColor("#3c65ab"));
                orderTag.setText("街客");
                name.setText("");
                name.setVisibility(GONE);
            }else{
                if(!item.isGroup()){
                    orderTag.setBackgroundColor(Color.parseColor("#ea3b50"));
                    orderTag.setText("公海");
                }else{
                    // One group name gets its own tag colour; every other group shares the same
                    // second colour.
                    if(item.getGroupName().equals("利達")){
                        orderTag.setBackgroundColor(Color.parseColor("#3cab82"));
                    }else{
                        orderTag.setBackgroundColor(Color.parseColor("#f7981e"));
                    }
                    orderTag.setText(item.getGroupName());
                }
               name.setText(item.getFirstName());
            }

            // Any taxi type other than RED or GREEN gives blue. A null type leaves the name colour
            // as it was.
            if(item.getTaxiType()!=null){
                if(item.getTaxiType().equals("RED")){
                    name.setTextColor(getResources().getColor(R.color.red));
                }else if(item.getTaxiType().equals("GREEN")){
                    name.setTextColor(getResources().getColor(R.color.green));
                }else{
                    name.setTextColor(getResources().getColor(R.color.blue));
                }
            }


            startpoint.setText(item.getStartPoint());
            // A null or empty second end point shows only the end point. Otherwise street-client
            // rows list the second end point first, and other rows list it second.
            if(item.getSecondEndPoint()==null||item.getSecondEndPoint().equals("")){
                endpoint.setText(item.getEndPoint());
                endpoint2.setVisibility(GONE);
            }else{
                if(item.isStreetClient()){
                    endpoint.setText(item.getSecondEndPoint());
                    endpoint2.setText(item.getEndPoint());
                }else{
                    endpoint.setText(item.getEndPoint());
                    endpoint2.setText(item.getSecondEndPoint());
                }
            }

            // text colour by order flag bits
            if ((item.getFlags() & 1) != 0){
                startpoint.setTextColor(getResources().getColor(R.color.deep_orange));
                endpoint.setTextColor(getResources().getColor(R.color.deep_orange));
                endpoint2.setTextColor(getResources().getColor(R.color.deep_orange));
                remark.setTextColor(getResources().getColor(R.color.deep_orange));
                time.setTextColor(getResources().getColor(R.color.deep_orange));
            }else if((item.getFlags() & 4) != 0) {
                startpoint.setTextColor(getResources().getColor(R.color.blue_green));
                endpoint.setTextColor(getResources().getColor(R.color.blue_green));
                endpoint2.setTextColor(getResources().getColor(R.color.blue_green));
                remark.setTextColor(getResources().getColor(R.color.blue_green));
                time.setTextColor(getResources().getColor(R.color.blue_green));
            }else if((item.getFlags() & 0x400) != 0) {
                startpoint.setTextColor(getResources().getColor(R.color.pink));
                endpoint.setTextColor(getResources().getColor(R.color.pink));
                endpoint2.setTextColor(getResources().getColor(R.color.pink));
                remark.setTextColor(getResources().getColor(R.color.pink));
                time.setTextColor(getResources().getColor(R.color.pink));
            }

            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date target = new Date(System.currentTimeMillis());
            String timeNeeded = item.getTimeNeeded();
            String nowTime = f.format(target);
            Date nowTimeDt = null;
            Date timeNeededDt = null;
            try {
                // Formatting now and parsing it back drops the milliseconds, so the difference
                // below is computed on whole seconds.
                nowTimeDt = f.parse(nowTime);
                // A null time, or a parse failure, leaves timeNeededDt null. In that case no time
                // text is written and the time view keeps its previous text.
                if (timeNeeded != null) {
                    timeNeededDt = f.parse(timeNeeded);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (timeNeededDt != null) {
                // Example: a target 150 s ahead gives sec 150 and minute 2, which takes the
                // minutes branch. A target 40 s ahead, or one already past (a negative
                // difference), takes the one-minute branch.
                Long millis = (timeNeededDt.getTime() - nowTimeDt.getTime());
                Long sec = TimeUnit.MILLISECONDS.toSeconds(millis);
                Long minute = TimeUnit.MILLISECONDS.toMinutes(millis);
                String s = "";
                if (sec < 60) {
                    s += " " + getResources().getString(R.string.booking_after_one_minutes);
                } else if (minute < 60) {
                    s += " " + getResources().getString(R.string.booking) + " " + minute + getResources().getString(R.string.after_minute);
                } else {
                    // The same date gets the "today" text, the next date "tomorrow", and a later
                    // date is shown itself.
                    if (UtilToolsManager.calendarDaysBetween(nowTimeDt, timeNeededDt) == 0) {
                        // Pads by hand to two digits: 9 becomes "09", and 14 stays "14".
                        String hour = timeNeededDt.getHours() < 10 ? "0" + timeNeededDt.getHours() : "" + timeNeededDt.getHours();
                        String min = timeNeededDt.getMinutes() < 10 ? "0" + timeNeededDt.getMinutes() : "" + timeNeededDt.getMinutes();
                        s += " " + getResources().getString(R.string.booking_today) + " " + hour + ":" + min;
                    } else {
                        String hour = timeNeededDt.getHours() < 10 ? "0" + timeNeededDt.getHours() : "" + timeNeededDt.getHours();
                        String min = timeNeededDt.getMinutes() < 10 ? "0" + timeNeededDt.getMinutes() : "" + timeNeededDt.getMinutes();
                        boolean tomorrow = UtilToolsManager.calendarDaysBetween(nowTimeDt, timeNeededDt) == 1;
                        s += " " + (tomorrow ? getResources().getString(R.string.booking_tomorrow) : getResources().getString(R.string.booking) + " " + new SimpleDateFormat("MM-dd").format(timeNeededDt)) + " " + hour + ":" + min;
                    }
                }
                time.setText(s);
            }


            // The remark line starts with text that UtilToolsManager builds from the order's flags
            // and taxi category.
            String remarks = UtilToolsManager.getInstance(FloatingWindowView.this.context).provideOrderOptionMenu(item.getFlags(), item.getTaxiCategory());
            if (item.getTips() != 0) {
                // A non-zero tip is appended as a bare number with no separator, for example 20.
                remarks += item.getTips();
            }
            if (item.getRemarks() != null) {
                if (item.getRemarks().length() != 0) {
                    remarks += item.getRemarks();
                }
            }

            // With no positive tip and no remark text, the additional label is removed from the
            // option text.
            if (item.getTips() <= 0 &&  (item.getRemarks() == null || item.getRemarks().length() == 0)) {
                remarks = remarks.replace(""+getResources().getString(R.string.additional), "");
            }
            // A stop count is only added when there is more than one stop.
            if (item.getStops() > 1)
                remarks += "停" + item.getStops() + "站";
            // The booking time is built again with fixed Chinese text and appended to the remark
            // line, so it appears both in the time view and at the end of the remark.
            if (timeNeededDt != null) {
                Long millis = (timeNeededDt.getTime() - nowTimeDt.getTime());
                Long sec = TimeUnit.MILLISECONDS.toSeconds(millis);
                Long minute = TimeUnit.MILLISECONDS.toMinutes(millis);
                String s = "";
                if (sec < 60) {
                    s += " 預約 1分鐘後";
                } else if (minute < 60) {
                    s += " 預約 " + minute + "分鐘後";
                } else {
                    if (UtilToolsManager.calendarDaysBetween(nowTimeDt, timeNeededDt) == 0) {
                        String hour = timeNeededDt.getHours() < 10 ? "0" + timeNeededDt.getHours() : "" + timeNeededDt.getHours();
                        String min = timeNeededDt.getMinutes() < 10 ? "0" + timeNeededDt.getMinutes() : "" + timeNeededDt.getMinutes();
                        s += " 預約今天 " + hour + ":" + min;
                    } else {
                        String hour = timeNeededDt.getHours() < 10 ? "0" + timeNeededDt.getHours() : "" + timeNeededDt.getHours();
                        String min = timeNeededDt.getMinutes() < 10 ? "0" + timeNeededDt.getMinutes() : "" + timeNeededDt.getMinutes();
                        boolean tomorrow = UtilToolsManager.calendarDaysBetween(nowTimeDt, timeNeededDt) == 1;
                        s += (tomorrow ? " 預約明天 " : " 預約 " + new SimpleDateFormat("MM-dd").format(timeNeededDt) + " ") + hour + ":" + min;
                    }
                }
                remarks += s;
            }
            remark.setText(remarks);
        }




    }

    /**
     * Callbacks for the count label, the make-order label and a tap on an order row. The row
     * callback receives the latest order object for that row.
     */
    public interface onItemClickListener {
        void onResumeClick();

        void onMakeOrderClick();

        void onClickItem(TakeOrderObject.OrderDataObject.OrderList item);
    }
}
