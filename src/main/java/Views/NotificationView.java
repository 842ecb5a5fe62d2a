/*
 * A bare View subclass whose constructor only passes the context to View; it draws nothing itself.
 */
package Views;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

public class NotificationView extends View {

    private Paint paint;
    private Paint paintRect;
    private Paint paintOpaque;

    public NotificationView(Context context){
        super(context);
    }

}
