/*
 * Adds a tappable view that opens a WhatsApp chat with the tenant's store phone. On construction
 * it inflates its layout, reads the tenant from TenantDao and takes the first store's phone,
 * hiding the view when there is no number. A tap builds a WhatsApp send URL from that number and
 * starts an ACTION_VIEW intent with it.
 */
package com.calravik.jewelfie.ui.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.database.databasemodels.TenantDao;
import com.calravik.jewelfie.jfnetworklib.model.StoreModel;
import com.calravik.jewelfie.jfnetworklib.model.Tenant;

import java.util.ArrayList;

public class WhatsAppChatView extends RelativeLayout implements View.OnClickListener {
    private LinearLayout mWhatsAppView;
    private Tenant mTenant;
    private String mWhatsAppNumber;
    private Context mContext;

    public WhatsAppChatView(Context context) {
        super(context);

        mContext = context;
        init();
    }

    /**
     * Inflates the layout and hides the chat view when no store phone number is available
     */
    private void init() {
        inflate(getContext(), R.layout.whatsapp_chat_view, this);
        mWhatsAppView = findViewById(R.id.layout_whatsapp_chat);

        mWhatsAppView.setOnClickListener(this);
        mTenant = new TenantDao().getTenant();
        mWhatsAppNumber = getWhatsAppNumber();

        if (mWhatsAppNumber == null)
            mWhatsAppView.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // The number is appended exactly as stored, with no formatting.
        String url = "https://api.whatsapp.com/send?phone=" + mWhatsAppNumber;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        getContext().startActivity(i);
    }

    /**
     * Returns the phone of the first store only, or null when the store list is null or empty.
     * mTenant must already be loaded.
     */
    private String getWhatsAppNumber() {
        final ArrayList<StoreModel> stores = mTenant.getStores();
        if (stores != null && stores.size() > 0) {
            return stores.get(0).getPhone();
        }
        return null;
    }
}
