/*
 * Builds the ordered list of navigation-drawer entries for the home screen; each DummyModel gets a
 * numeric id, an empty second argument, a label and an icon. Some entries are always added. Others
 * depend on stored settings read through M, the device code, the account type and PlanHelper's
 * online-store check. Everything is read at call time, so the list must be rebuilt for a change in
 * those settings to show.
 */
package com.brileno.royalpos.ui;

import android.content.Context;

import com.brileno.royalpos.R;
import com.brileno.royalpos.drawer.DummyModel;
import com.brileno.royalpos.helper.PlanHelper;
import com.brileno.royalpos.model.M;

import java.util.ArrayList;

public class DrawerOptions {

    public ArrayList<DummyModel> homeDrawer(Context context) {
        String cardMembershipValue = M.retriveVal(M.key_card_membership, context);
        String walletVal = M.retriveVal(M.key_wallet, context);
        String walletSettingVal = M.retriveVal(M.key_wallet_setting, context);
        String deviceCode = M.getDeviceCode(context);
        String cashierAdminOption = M.retriveVal(M.allow_cashier_admin, context);

        // The device summary entry appears only when the end-day restriction setting is exactly
        // "off"; a missing setting counts as restricted.
        Boolean disableEndDay = false;

        String restrictEndDayTime = M.retriveVal(M.key_endday_restriction, context);
        if (restrictEndDayTime == null || !restrictEndDayTime.equals("off"))
            disableEndDay = true;

        PlanHelper planHelper = new PlanHelper();
        // The online transaction entry below appears only when PlanHelper does not hide the online
        // store.
        boolean hideOnline = planHelper.isHide(PlanHelper.online_store, context);
        ArrayList<DummyModel> allList = new ArrayList<>();
        allList.add(new DummyModel(2, "", context.getString(R.string.item_cash_in), R.drawable.income));
        allList.add(new DummyModel(3, "", context.getString(R.string.item_cash_out), R.drawable.expense));
        allList.add(new DummyModel(17, "", context.getString(R.string.item_bank_transfer), R.drawable.bank_deposite));
        allList.add(new DummyModel(4, "", context.getString(R.string.item_orders), R.drawable.order));
        allList.add(new DummyModel(12, "", context.getString(R.string.item_local_orders), R.drawable.order));

        // The KOT entry is added only for type "1" or "3".
        if (M.getType(context).equals("1") || M.getType(context).equals("3"))
            allList.add(new DummyModel(11, "", context.getString(R.string.item_kot), R.drawable.order));

        allList.add(new DummyModel(20, "", context.getString(R.string.item_stock) + context.getString(R.string.online_cloud), R.drawable.order));
        allList.add(new DummyModel(5, "", context.getString(R.string.item_sync), R.drawable.sync));
        allList.add(new DummyModel(7, "", context.getString(R.string.item_end_day), R.drawable.end_day));

        if (!disableEndDay)
            allList.add(new DummyModel(19, "", context.getString(R.string.device_summary), R.drawable.end_day));

        // The admin entry needs both no device code (null or empty) and the cashier-admin option
        // set to exactly "enable".
        if ((deviceCode == null || deviceCode.isEmpty()) && cashierAdminOption != null && cashierAdminOption.equals("enable"))
            allList.add(new DummyModel(21, "", context.getString(R.string.item_admin), R.drawable.profile));

        allList.add(new DummyModel(8, "", context.getString(R.string.item_print_setting), R.drawable.print));
        allList.add(new DummyModel(9, "", context.getString(R.string.item_queue), R.drawable.queue));
        allList.add(new DummyModel(13, "", context.getString(R.string.item_customer), R.drawable.customer));
        if (!hideOnline)
            allList.add(new DummyModel(15, "", context.getString(R.string.item_online_transaction), R.drawable.order));
        if (M.isFOC(context))
            allList.add(new DummyModel(16, "", context.getString(R.string.item_foc_order), R.drawable.order));
        // Id 18 goes to at most one entry. The membership-card label wins when that setting is
        // "true" in any case. Otherwise the wallet entry appears only when both wallet settings
        // are "enable", labelled with the stored wallet name.
        if (cardMembershipValue != null && cardMembershipValue.equalsIgnoreCase("true"))
            allList.add(new DummyModel(18, "", context.getString(R.string.item_add_new_membership_card), R.drawable.ic_card_membership));
        else if (walletVal != null && walletVal.equals("enable") && walletSettingVal != null && walletSettingVal.equals("enable"))
            allList.add(new DummyModel(18, "", M.retriveVal(M.key_wallet_name, context), R.drawable.ic_card_membership));
        // Logout is always added last, so it ends the list whatever else is shown.
        allList.add(new DummyModel(10, "", context.getString(R.string.item_logout), R.drawable.logout));
        return allList;
    }
}
