package com.yx.gg;

/**
 * The game's activity, started by the launcher. Its settings are in res/values/strings.xml.
 */
public class GGMainAct extends GGBaseAct {
    @Override
    public String GetProjName() {
        return getString(R.string.proj_name);
    }

    @Override
    public String GetPublicKey() {
        return getString(R.string.gg_public_key);
    }

    @Override
    public String GetPayUrl() {
        return getString(R.string.pay_url);
    }

    @Override
    public String[] GetPayItemId() {
        return getResources().getStringArray(R.array.pay_item_ids);
    }
}
