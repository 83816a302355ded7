/*
 * Draws the compass on the activity's second floating action button and shows or hides it there.
 * The compass image is decoded once from resources. rotateCompass redraws a rotated and tilted
 * copy onto the button on every call. The button starts hidden, and clicks go to a
 * CompassResetClickListener that holds this controller.
 */
package app.map.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import kotlin.jvm.internal.Intrinsics;

public final class CompassController extends BaseFragment
{
    public MainActivity2 activity;
    public final FloatingActionButton compassButton;
    public final Bitmap compassBitmap;

    public CompassController(MainActivity2 activity)
    {
        this.activity = activity;
        // The button comes from activity.getUi(), so the activity's UI must already be built when
        // this constructor runs.
        FloatingActionButton compassButton = activity.getUi().fabs.fabSecond;
        Intrinsics.checkNotNullExpressionValue(compassButton, "activity.ui.fabs.compassButton");
        this.compassButton = compassButton;

        this.compassBitmap = BitmapFactory.decodeResource(this.activity.getResources(),
                R.drawable.compass);
        setCompassVisible(false);
        this.compassButton.setOnClickListener(new CompassResetClickListener(this));
    }

    /**
     * Each call allocates a new Camera, Matrix and bitmap of the source's size. heading turns the
     * image in its plane and tilt leans it about the X axis, both in degrees.
     */
    public final void rotateCompass(float heading, float tilt)
    {
        Camera camera = new Camera();
        Matrix matrix = new Matrix();
        camera.rotateX(tilt);
        camera.rotateY(0.0f);
        camera.rotateZ(heading);
        camera.getMatrix(matrix);
        // preTranslate moves the image centre to the origin before the rotation and postTranslate
        // moves it back, so the compass turns about its centre; a 100x100 bitmap is shifted by -50
        // and then +50.
        matrix.preTranslate((-compassBitmap.getWidth()) / 2,
                (-compassBitmap.getHeight()) / 2);
        matrix.postTranslate(compassBitmap.getWidth() / 2,
                compassBitmap.getHeight() / 2);
        Bitmap bitmap = Bitmap.createBitmap(compassBitmap.getWidth(),
                compassBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(compassBitmap, 0.0f, 0.0f, null);
        compassButton.setImageBitmap(bitmap);
    }

    public final void setCompassVisible(boolean visible)
    {
        // Alpha is reset together with visibility, so a button hidden at alpha 0 is fully opaque
        // again when it is shown.
        compassButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        compassButton.setAlpha(visible ? 1.0f : 0.0f);
    }
}
