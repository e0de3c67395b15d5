/*
 * Builds a four-entry menu whose entries are keyed 0 to 3 in viewMenus, each pairing a view with
 * an action value, and wires clicks so that one selected entry deselects the rest and is reported
 * to OnMenuItemClick. Action values come from orientation first (entries 2 and 3 get 1 in
 * portrait, 0 otherwise) and then from app config, which can override entry 3 or hide it.
 * onCreateView clicks entry 2 in portrait and entry 0 otherwise, so the listener must be set
 * before the view is created to receive that first selection. Entries 2 and 3 are reported as ids
 * 0 and 2.
 */
package com.dalvevo.android.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvevo.android.R;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.kit.CorePair;
import com.dalvevo.android.internal.model.ESDKConfig;
import com.dalvevo.android.internal.ui.base.CoreFragment;
import com.dalvevo.android.utils.CommonUtil;
import com.dalvevo.android.utils.LoggerUtil;

import java.util.HashMap;

public class MenuFragment extends CoreFragment {

    /**
     * Keys are positions 0 to 3; first is the entry's view, second the action value sent with menu
     * events. The loops iterate up to size(), so keys must stay contiguous from 0.
     */
    private HashMap<Integer, CorePair<View, Integer>> viewMenus = null;
    private OnMenuItemClick itemClick = null;
    public final static String TAG = "MenuFragment";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        if (viewMenus == null) {
            viewMenus = new HashMap<>();
        }
        // Cleared and refilled on every view creation, so views from an earlier layout are never
        // kept.
        viewMenus.clear();
        viewMenus.put(0, new CorePair<View, Integer>(rootView.findViewById(R.id.view_account), 1));
        viewMenus.put(1, new CorePair<View, Integer>(rootView.findViewById(R.id.view_change_password), 1));
        viewMenus.put(2, new CorePair<View, Integer>(rootView.findViewById(R.id.view_1), 0));
        viewMenus.put(3, new CorePair<View, Integer>(rootView.findViewById(R.id.view_2), 0));
        if (CommonUtil.isOrientationPortrait(getOwnActivity())) {
            viewMenus.get(2).second = 1;
            viewMenus.get(3).second = 1;
        }
        // Runs after the orientation step, so config decides entry 3's action. Example: landscape
        // with setting05 on gives entry 3 action 1 and makes it visible.
        configFromSetting();
        for (int i = 0; i < viewMenus.size(); i++) {
            viewMenus.get(i).first.setOnClickListener(addListener(i));
        }
        // Performs a real click, which goes through addListener and selected and fires itemClick.
        viewMenus.get(CommonUtil.isOrientationPortrait(getOwnActivity()) ? 2 : 0).first.performClick();
        return rootView;
    }

    @Override
    protected UserActivity getOwnActivity() {
        return (UserActivity) getActivity();
    }

    /**
     * Entry 2 responds only in portrait, entry 3 responds unless its action is -1, and the other
     * entries always respond.
     */
    private View.OnClickListener addListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean touch = false;
                switch (position) {
                    case 2: // portrait 2 action = 0
                        if (CommonUtil.isOrientationPortrait(getOwnActivity())) {
                            touch = true;
                        }
                        break;
                    case 3: // portrait 3 action = 2
                        if (viewMenus.get(position).second != -1) {
                            touch = true;
                        }
                        break;
                    default:
                        touch = true;
                        break;
                }
                if (touch) {
                    selected(position);
                    view.setSelected(true);
                }
            }
        };
    }

    /**
     * Clears every other entry's selected state (the tapped view marks itself in onClick), then
     * reports: position 2 as id 0, position 3 as id 2, others as their own position, each with
     * that entry's action value.
     */
    public void selected(int selected) {
        for (int i = 0; i < viewMenus.size(); i++) {
            if (i != selected) {
                viewMenus.get(i).first.setSelected(false);
            }
        }
        if (itemClick != null) {
            switch (selected) {
                case 2:
                    itemClick.onMenuItem(0, viewMenus.get(selected).second);
                    break;
                case 3:
                    itemClick.onMenuItem(2, viewMenus.get(selected).second);
                    break;
                default:
                    itemClick.onMenuItem(selected, viewMenus.get(selected).second);
                    break;
            }
        }
    }

    /**
     * Changes selection only visually and never calls itemClick. An id outside 0 to 3, or a call
     * before onCreateView, throws inside the try and is only logged.
     */
    public void setClick(int menuId) {
        try {
            viewMenus.get(menuId).first.setSelected(true);
            for (int i = 0; i < viewMenus.size(); i++) {
                if (i != menuId) {
                    viewMenus.get(i).first.setSelected(false);
                }
            }
        } catch (Exception e) {
            LoggerUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * With no config, entry 3 keeps its orientation-based action and visibility. setting05 wins
     * over setting06: setting05 gives action 1, setting06 alone gives 0, and neither hides entry
     * 3.
     */
    private void configFromSetting() {
        ESDKConfig config = ESdkProperties.self().getAppConfig();
        if (config != null) {
            if (config.isSetting05() || config.isSetting06()) {
                viewMenus.get(3).first.setVisibility(View.VISIBLE);
                if (config.isSetting05()) {
                    viewMenus.get(3).second = 1;
                } else {
                    viewMenus.get(3).second = 0;
                }
            } else {
                viewMenus.get(3).first.setVisibility(View.GONE);
            }
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public interface OnMenuItemClick {
        /**
         * id is the reported menu id, not the view position; action is that entry's second value.
         */
        void onMenuItem(Integer id, Integer action);
    }
}
