package com.dorretra.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorretra.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds view binding and an intent builder on top of ClassDetailActivity. Every field assigned in
 * onViewChanged must exist in the activity_class_detail layout with a matching view type.
 */
public final class ClassDetailActivity_
  extends ClassDetailActivity
  implements HasViews, OnViewChangedListener
{

private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

@Override
public void onCreate(Bundle savedInstanceState) {
    // The static notifier is swapped so that listeners registered by init_ and by super.onCreate
    // attach to this instance's notifier. The previous one is restored afterwards so other
    // activities keep their own.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Must run after init_ has registered this listener, because setting the content view is what
    // triggers onViewChanged and, through it, setData().
    setContentView(R.layout.activity_class_detail);
}

@Override
public <T extends View> T internalFindViewById(int id){
    // The cast is unchecked here; a type mismatch surfaces as a ClassCastException where the
    // result is assigned.
    return (T) findViewById(id);
}

private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
}

@Override
public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every setContentView variant notifies, so replacing the content view rebinds all fields and
    // runs setData() again.
    onViewChangedNotifier_.notifyViewChanged(this);
}

@Override
public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
}

@Override
public void setContentView(android.view.View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
}

public static ClassDetailActivity_.IntentBuilder_ intent(Context context) {
    return new ClassDetailActivity_.IntentBuilder_(context);
}

public static ClassDetailActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
    return new ClassDetailActivity_.IntentBuilder_(fragment);
}

public static ClassDetailActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new ClassDetailActivity_.IntentBuilder_(supportFragment);
}

@Override
public void onViewChanged(HasViews hasViews) {
    // findViewById returns null for an id absent from the current layout, so a field can end up
    // null. A view of another type throws ClassCastException at its cast.
    viewGroup = ((ViewGroup) hasViews.internalFindViewById(R.id.activity_class_detail));
    toolbarTitle = ((TextView) hasViews.internalFindViewById(R.id.toolbar_title));
    errorLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.error_check_layout));
    backButton = ((ImageView) hasViews.internalFindViewById(R.id.back_button));
    progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
    mainLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.main_layout));
    descriptionTxt = ((TextView) hasViews.internalFindViewById(R.id.description));
    blankLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.blank_layout));
    heading = ((TextView) hasViews.internalFindViewById(R.id.heading_txt));
    blankButton = ((TextView) hasViews.internalFindViewById(R.id.button));
    bottomLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.bottom_layout));
    bookNowButton = ((TextView) hasViews.internalFindViewById(R.id.book_now_button));
    categoryTxt = ((TextView) hasViews.internalFindViewById(R.id.category_txt));
    categoryTxt2 = ((TextView) hasViews.internalFindViewById(R.id.category_txt_2));
    costSplit = ((ImageView) hasViews.internalFindViewById(R.id.cost_split));
    costSplit2 = ((ImageView) hasViews.internalFindViewById(R.id.cost_split_2));
    costLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.cost_layout));
    costLayout2 = ((LinearLayout) hasViews.internalFindViewById(R.id.cost_layout_2));
    endDateLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.end_date_layout));
    fullClassLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.full_class_layout));
    dateTxt = ((TextView) hasViews.internalFindViewById(R.id.date_txt));
    dateTxt2 = ((TextView) hasViews.internalFindViewById(R.id.date_txt_2));
    classFreq = ((TextView) hasViews.internalFindViewById(R.id.class_frequency));
    endDateTxt = ((TextView) hasViews.internalFindViewById(R.id.end_date_txt));
    timeTxt = ((TextView) hasViews.internalFindViewById(R.id.time_txt));
    timeTxt2 = ((TextView) hasViews.internalFindViewById(R.id.time_txt_2));
    partTypeTxt = ((TextView) hasViews.internalFindViewById(R.id.part_type_txt));
    feesTxt2 = ((TextView) hasViews.internalFindViewById(R.id.fees_txt_2));
    feesTxt = ((TextView) hasViews.internalFindViewById(R.id.fees_txt));
    instructorName = ((TextView) hasViews.internalFindViewById(R.id.instructor_name));
    addressTxt = ((TextView) hasViews.internalFindViewById(R.id.address_txt));
    cityTxt = ((TextView) hasViews.internalFindViewById(R.id.city_txt));
    instructorName2 = ((TextView) hasViews.internalFindViewById(R.id.instructor_name_2));
    addressTxt2 = ((TextView) hasViews.internalFindViewById(R.id.address_txt_2));
    cityTxt2 = ((TextView) hasViews.internalFindViewById(R.id.city_txt_2));
    startDateText = ((TextView) hasViews.internalFindViewById(R.id.start_date_text));
    classFrequencyLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.class_frequency_layout));
    instructorLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.instructor_layout));
    instName = ((TextView) hasViews.internalFindViewById(R.id.inst_name));
    userImage = ((NetworkImageView) hasViews.internalFindViewById(R.id.user_image));
    bookClassDetail = ((LinearLayout) hasViews.internalFindViewById(R.id.class_detail_layout_book));
    classDetail = ((LinearLayout) hasViews.internalFindViewById(R.id.class_detail_layout));
    locLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.location_layout));
    locLayout2 = ((LinearLayout) hasViews.internalFindViewById(R.id.location_layout2));
    // Kept last so setData() sees every field already bound.
    setData();
}

public static class IntentBuilder_
    extends ActivityIntentBuilder<ClassDetailActivity_.IntentBuilder_>
{

    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
        super(context, ClassDetailActivity_.class);
    }

    /**
     * The fragment must be attached, since its host activity becomes the context of the intent.
     */
    public IntentBuilder_(Fragment fragment) {
        super(fragment.getActivity(), ClassDetailActivity_.class);
        fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
        super(fragment.getActivity(), ClassDetailActivity_.class);
        fragmentSupport_ = fragment;
    }

    /**
     * Launch priority is support fragment, then framework fragment, then an Activity context. The
     * result goes back to whichever of these started it.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
        if (fragmentSupport_!= null) {
            // This path passes no options bundle, so lastOptions is not applied.
            fragmentSupport_.startActivityForResult(intent, requestCode);
        } else {
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive a result, so requestCode is dropped
                    // and the activity is only started.
                    context.startActivity(intent, lastOptions);
                }
            }
        }
        return new PostActivityStarter(context);
    }

}

}
