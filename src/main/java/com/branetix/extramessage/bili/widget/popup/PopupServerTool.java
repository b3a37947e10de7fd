/*
 * Lets the app's server address be switched at runtime once a password check passes. The
 * constructor shows only the password view. A correct password on ok hides it, shows the server
 * panel and calls loadServers, which fills a RecyclerView with two built-in entries plus any saved
 * ones. server_add puts the typed entry in front of the comma-separated "requesturl" preference
 * and reloads the list. Tapping an entry adds a scheme if needed, stores it in AppConfig.baseUrl
 * and dismisses, and the adapter highlights whichever entry matches that value.
 */
package com.branetix.extramessage.bili.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseRecyclerAdapter;
import com.branetix.extramessage.bili.base.baserecycleradapter.BaseViewHolder;
import com.branetix.extramessage.bili.base.baserecycleradapter.OnItemClickListener;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.util.UIHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class PopupServerTool extends BasePopupWindow implements View.OnClickListener {

    private View authView;
    private EditText passwordInput;
    private TextView okView;
    private LinearLayout serverContent;
    private EditText newServerInput;
    private Button addButton;
    private RecyclerView serverList;

    /**
     * Starts with the two built-in entries, so the list has rows even when nothing is saved.
     * loadServers clears and refills it in place.
     */
    private List<String> servers;
    private ServerAdapter adapter;

    public PopupServerTool(Activity context) {
        super(context);
        setDismissWhenTouchOuside(true);
        authView = findViewById(R.id.auth_view);
        passwordInput = (EditText) findViewById(R.id.dev_pass);
        okView = (TextView) findViewById(R.id.ok);
        serverContent = (LinearLayout) findViewById(R.id.server_content);
        newServerInput = (EditText) findViewById(R.id.new_server);
        addButton = (Button) findViewById(R.id.server_add);
        serverList = (RecyclerView) findViewById(R.id.rv_server);

        serverContent = (LinearLayout) findViewById(R.id.server_content);
        // Only the password view is visible at first. The server panel appears after a correct
        // password in onClick.
        serverContent.setVisibility(View.GONE);
        authView.setVisibility(View.VISIBLE);

        servers = new ArrayList<>();
        servers.add("api.backend.example");
        servers.add("192.168.2.38:8300");

        UIHelper.setViewsClickListener(this, addButton, okView);
    }


    @Override
    protected Animation initShowAnimation() {
        return getDefaultScaleAnimation();
    }

    @Override
    public View getClickToDismissView() {
        return findViewById(R.id.iv_close);
    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.popup_service_tool);
    }

    @Override
    public View initAnimaView() {
        return findViewById(R.id.popup_container);
    }

    /**
     * Rebuilds the list as the two defaults followed by the saved comma-separated entries. The
     * adapter is created on the first call. Later calls just
     * notify it.
     */
    private void loadServers() {
        // The split happens before the emptiness check, but its result is used only when something
        // is saved. With an empty preference, servers is left as it is. Example: with "A,B" saved,
        // the list is the two built-in entries followed by A and B.
        String requesturl = PrefsStore.getString("requesturl", "");
        String[] array = requesturl.split(",");
        if (!TextUtils.isEmpty(requesturl)) {
            List<String> urls = Arrays.asList(array);
            servers.clear();
            servers.add("api.backend.example");
            servers.add("192.168.2.38:8300");
            servers.addAll(urls);
        }
        if (adapter == null) {
            adapter = new ServerAdapter(getContext(), servers);
            adapter.setOnRecyclerViewItemClickListener(new OnItemClickListener<String>() {
                @Override
                public void onItemClick(View convertView, int position, String data) {
                    if (TextUtils.equals(data, "api.backend.example")) {
                        data = "https://" + data;
                    } else {
                        if (!data.startsWith("http://") && !data.startsWith("https://")) {
                            data = "http://" + data;
                        }
                    }
                    // Writes the shared AppConfig.baseUrl, which ServerViewHolder compares against
                    // to pick the highlighted row.
                    AppConfig.baseUrl = data;
                    ToastUtil.showToastShort("设置成功");

                    dismiss();
                }
            });
            serverList.setLayoutManager(new LinearLayoutManager(getContext()));
            serverList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Overridden with an empty body, so the parent's showPopupWindow() logic does not run here.
     */
    @Override
    public void showPopupWindow() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // The trimmed input must match a fixed string exactly. On success the password
                // view is replaced by the server panel and the list is loaded. Otherwise only a
                // toast appears.
                String pass = passwordInput.getText().toString().trim();
                if (TextUtils.equals(pass, "DEV_PASSWORD_PLACEHOLDER")) {
                    authView.setVisibility(View.GONE);
                    serverContent.setVisibility(View.VISIBLE);
                    loadServers();
                } else {
                    ToastUtil.showToastShort("密码错误");
                }
                break;

            case R.id.server_add:
                // New entries go in front of the saved ones: saved "B" plus typed "C" stores
                // "C,B". No duplicate check is made, and commas in the typed text split it into
                // several entries on the next load.
                String newWater = newServerInput.getText().toString().trim();
                if (TextUtils.isEmpty(newWater)) {
                    ToastUtil.showToastShort("地址为空");
                    return;
                }
                String requesturl = PrefsStore.getString("requesturl", "");
                if (!TextUtils.isEmpty(requesturl)) {
                    newWater = newWater + "," + requesturl;
                }
                PrefsStore.putString("requesturl", newWater);
                ToastUtil.showToastShort("保存成功");
                // Reloading rebuilds servers from the preference, so the new entry appears right
                // after the two built-in ones.
                loadServers();
                break;
        }
    }

    class ServerAdapter extends BaseRecyclerAdapter {

        public ServerAdapter(@NonNull Context context, @NonNull List<String> datas) {
            super(context, datas);
        }

        @Override
        protected int getViewType(int position, @NonNull Object o) {
            String waterBean = (String) o;
            return resolveViewType(position, waterBean);
        }

        /**
         * Every item gets view type 0, so the single layout item_text serves all rows.
         */
        protected int resolveViewType(int position, @NonNull String itemData) {

                return 0;
        }


        @Override
        protected int getLayoutResId(int viewType) {
            return R.layout.item_text;
        }

        @Override
        protected BaseViewHolder getViewHolder(View convertView, int viewType) {
            return new ServerViewHolder(convertView, viewType);
        }

        class ServerViewHolder extends BaseViewHolder {

            private TextView serverText;


            public ServerViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                serverText = (TextView) findViewById(R.id.server);
            }

            public void bindServer(String server, int position) {
                if (TextUtils.equals("http://" + server, AppConfig.baseUrl)
                        || TextUtils.equals("https://" + server, AppConfig.baseUrl)
                        || TextUtils.equals(server, AppConfig.baseUrl)){
                    serverText.setTextColor(0xFFFF0000);
                }else {
                    // The colour is reset on every bind, because holders are reused and could
                    // still be red from an earlier row.
                    serverText.setTextColor(UIHelper.getResourceColor(R.color.black));
                }
                serverText.setText(server);
            }

            @Override
            public void onBindData(Object bean, int position) {
                String server = (String) bean;
                bindServer(server, position);
            }
        }
    }
}
