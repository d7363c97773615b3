// Stands in for the app's ad helper (its source and the ad services are not part of this project): the banner is an empty view that takes no room, no ad.
package archigenie.tiktok.video_downlaod.FotoEditorIncSplash.Activities_archigenie;

import android.app.Activity;
import android.view.View;
import android.widget.Space;

public class loadintertialads {

    private static final loadintertialads instance = new loadintertialads();

    public static loadintertialads getInstance() {
        return instance;
    }

    public View banner(Activity activity) {
        return new Space(activity);
    }
}
