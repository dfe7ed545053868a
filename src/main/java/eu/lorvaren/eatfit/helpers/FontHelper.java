/*
 * Loads the Helvetica Neue Light typeface from the app assets once and shares it through a lazily
 * created singleton; the Context is used only on the first call.
 */
package eu.lorvaren.eatfit.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class FontHelper {

    private static FontHelper instance;
    private Typeface halvetica;

    private FontHelper(Context context) {
        halvetica = Typeface.createFromAsset(context.getAssets(), "HelveticaNeueLight.ttf");
    }

    public static FontHelper getInstance(Context context) {
        if(instance == null)
            instance = new FontHelper(context);
        return instance;
    }

    public Typeface getHalvetica() {
        return halvetica;
    }
}
