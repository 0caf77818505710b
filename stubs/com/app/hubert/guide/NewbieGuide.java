// Stand-in for NewbieGuide (com.app.hubert.guide), an overlay of first-use hints; no registry serves it.
// Called members only: a guide is shown once per label, as a full-screen dialog of its guide layouts.
package com.app.hubert.guide;

import android.content.Context;

import com.app.hubert.guide.core.Builder;

public class NewbieGuide {
    public static Builder with(Context context) {
        return new Builder(context);
    }
}
