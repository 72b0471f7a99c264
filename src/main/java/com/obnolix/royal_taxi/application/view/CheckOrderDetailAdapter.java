/*
 * Adapts a list of order history records to a RecyclerView, one row per record. Each row shows the
 * record's create date string unchanged and a message built from driver name, licence plate, and
 * either the complaint content or a status label from UtilToolsManager. The shared context field
 * is set by each ViewHolder as it is created and is read during binding.
 */
package com.obnolix.royal_taxi.application.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.UtilToolsManager;
import com.obnolix.royal_taxi.model.CheckOrderDetailModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class CheckOrderDetailAdapter extends RecyclerView.Adapter<CheckOrderDetailAdapter.ViewHolder> {

    private List<CheckOrderDetailModel.DetailData.OrderHistory> mData;
    /**
     * Null until the first ViewHolder is built; onBindViewHolder relies on it being set by then,
     * which holds because holders are created before they are bound.
     */
    public Context context;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public TextView mTimeTextView;
        public ViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            mTextView = itemView.findViewById(R.id.check_order_detail_listitem_text);
            mTimeTextView = itemView.findViewById(R.id.check_order_detail_listitem_time_text);
        }
    }

    public CheckOrderDetailAdapter(List<CheckOrderDetailModel.DetailData.OrderHistory> data) {
        this.mData = data;
    }

    @Override
    public CheckOrderDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_detail_record_listview_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = mData.get(position).getCreateDate();
        // The parsed date is not used; a malformed create date is only logged
        try {
            simpleDateFormat.parse(currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String driverName = mData.get(position).getFirstName();
        String licensePlate = mData.get(position).getLicensePlate();
        String statusString = UtilToolsManager.getInstance(context).changeOrderStatusToString(mData.get(position).getStatus());

        String msg = "";
        // The status must be non-null. A status of "COMPLAINT" shows the complaint content; any
        // other status shows its label from changeOrderStatusToString.
        if(mData.get(position).getStatus().equals("COMPLAINT")) {
            msg = "司機:" + driverName + "  車牌:" + licensePlate + "  收到意見:" + mData.get(position).getContent();
        } else {
            msg = "司機:" + driverName + "  車牌:" + licensePlate + "  柯打狀況:" + statusString;
        }

        // The time column shows the raw create-date string, not a reformatted date.
        holder.mTimeTextView.setText(currentTime);
        holder.mTextView.setText(msg);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows. Otherwise the count equals the list size, since toArray
        // returns an array of the same length.
        if(mData == null) {
            return 0;
        }

        return mData.toArray().length;
    }
}
