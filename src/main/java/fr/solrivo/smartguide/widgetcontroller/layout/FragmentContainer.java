package fr.solrivo.smartguide.widgetcontroller.layout;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.widgetcontroller.layout.enumeration.FragmentAnimation;

/**
 * Holds one fragment of its activity at a time, and swaps it for the next.
 */
public class FragmentContainer extends FrameLayout {
    protected int containerId;

    public FragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The container's id, where its fragments go; the first fragment comes with the first replace.
     */
    public void initData(Fragment fragment, int containerId) {
        this.containerId = containerId;
    }

    public void replaceCurrentFragment(Fragment fragment, FragmentAnimation animation) {
        FragmentTransaction transaction = ((Activity) getContext()).getFragmentManager().beginTransaction();
        if (animation == FragmentAnimation.FLIP)
            transaction.setCustomAnimations(R.animator.flip_in, R.animator.flip_out);
        transaction.replace(containerId, fragment).commit();
    }
}
