/*
 * Sets the given activity's content to the black-list layout and looks up its back button, paging
 * buttons and list view, handing the list view and back button to the caller through getters.
 */
package com.obnolix.royal_taxi.application.view;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolix.royal_taxi.driver.R;

public class BlackListActivityView {

    private TextView myBlackListBtn, blackListDriverBtn, searchUserBtn, backBtn;
    private TextView myBlackListBtnLine, blackListDriverBtnLine;
    private Button blackListLeftBtn, blackListRightBtn, blackListPagingButton;

    private ListView blackListListView;

    private Activity activity;

    public BlackListActivityView(Activity activity) {
        this.activity = activity;

        // This must run before the lookups below, since findViewById only finds these ids once the
        // layout is set; building this object replaces whatever content the activity showed.
        activity.setContentView(R.layout.activity_black_list);

        backBtn = (TextView) this.activity.findViewById(R.id.backBtn);
        blackListLeftBtn = (Button) this.activity.findViewById(R.id.black_list_left_btn);
        blackListRightBtn = (Button) this.activity.findViewById(R.id.black_list_right_btn);
        blackListPagingButton = (Button) this.activity.findViewById(R.id.black_list_paging_button);

        blackListListView = (ListView) this.activity.findViewById(R.id.blackListListView);
    }

    public ListView getBlackListListView() {
        return blackListListView;
    }

    public TextView getBackBtn() {
        return backBtn;
    }
}
