package framework.helper;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Half turns of a drop-down arrow: up when its list opens, back down when it closes.
 */
public class AnimationUtil {

    public static void rotateUpAnim(ImageView view) {
        rotate(view, 0, 180);
    }

    public static void rotateDownAnim(ImageView view) {
        rotate(view, 180, 0);
    }

    private static void rotate(ImageView view, float from, float to) {
        RotateAnimation anim = new RotateAnimation(from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(200);
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }
}
