// Stand-in for the ad network's banner view (an ad service is not rebuilt here): it shows a
// plain placeholder when an ad is loaded; a click on the placeholder is the user opening the ad
// and calls the ad listener's onAdOpened.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
    }

    public void setAdListener(final AdListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAdOpened();
            }
        });
    }
}
