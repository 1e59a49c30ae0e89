package f0;

import android.content.Context;
import android.view.View;

/** Stand-in for Flutter's view, which the engine draws into: here a plain View. */
public class r_2 extends View {
    public r_2(Context context) {
        super(context);
    }
}
