/*
 * Declares the view references for fragment__app_update and the static entry points that create
 * them. Each inflate overload without a component argument forwards to its deprecated twin with
 * the default component, and that twin hands the layout id to ViewDataBinding.inflateInternal;
 * bind goes the same way through ViewDataBinding.bind. FragmentAppUpdateBindingImpl supplies every
 * field through the protected constructor, and the fields are final, so they are set once and
 * never reassigned.
 */
package com.solnetor.histopack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solnetor.histopack.R;

/**
 * Abstract; FragmentAppUpdateBindingImpl is the subclass that fills these fields from its mapped
 * view array.
 */
public abstract class FragmentAppUpdateBinding extends ViewDataBinding {
  @NonNull
  public final Button btnDownloadDeployedVersion;

  @NonNull
  public final CardView cardviewAppupdateCurrent;

  @NonNull
  public final ConstraintLayout constraintDeployedAppVersion;

  @NonNull
  public final Guideline imageGuideline;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout llCurrentVersion;

  @NonNull
  public final LinearLayout llDeployedVersion;

  @NonNull
  public final LinearLayout llDeployedVersionNotes;

  @NonNull
  public final ProgressBar progressbarRetrieveDeployedappinfo;

  @NonNull
  public final TextView tvCurrentVersion;

  @NonNull
  public final TextView tvCurrentVersionLabel;

  @NonNull
  public final TextView tvDeployedVersion;

  @NonNull
  public final TextView tvDeployedVersionLabel;

  @NonNull
  public final TextView tvDeployedVersionNotes;

  @NonNull
  public final TextView tvDeployedVersionNotesLabel;

  @NonNull
  public final TextView tvOtrAppupdateHeader;

  @NonNull
  public final TextView tvOtrDeployedVersionHeader;

  @NonNull
  public final TextView tvUserMessage;

  /**
   * Parameters must arrive in this exact order; swapping two of the same type, such as two
   * TextViews, still compiles but binds the wrong view to a field.
   */
  protected FragmentAppUpdateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnDownloadDeployedVersion, CardView cardviewAppupdateCurrent,
      ConstraintLayout constraintDeployedAppVersion, Guideline imageGuideline, ImageView imageView,
      LinearLayout llCurrentVersion, LinearLayout llDeployedVersion,
      LinearLayout llDeployedVersionNotes, ProgressBar progressbarRetrieveDeployedappinfo,
      TextView tvCurrentVersion, TextView tvCurrentVersionLabel, TextView tvDeployedVersion,
      TextView tvDeployedVersionLabel, TextView tvDeployedVersionNotes,
      TextView tvDeployedVersionNotesLabel, TextView tvOtrAppupdateHeader,
      TextView tvOtrDeployedVersionHeader, TextView tvUserMessage) {
    // _localFieldCount sizes the base class's observer slots; FragmentAppUpdateBindingImpl passes
    // 0 because it observes nothing.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDownloadDeployedVersion = btnDownloadDeployedVersion;
    this.cardviewAppupdateCurrent = cardviewAppupdateCurrent;
    this.constraintDeployedAppVersion = constraintDeployedAppVersion;
    this.imageGuideline = imageGuideline;
    this.imageView = imageView;
    this.llCurrentVersion = llCurrentVersion;
    this.llDeployedVersion = llDeployedVersion;
    this.llDeployedVersionNotes = llDeployedVersionNotes;
    this.progressbarRetrieveDeployedappinfo = progressbarRetrieveDeployedappinfo;
    this.tvCurrentVersion = tvCurrentVersion;
    this.tvCurrentVersionLabel = tvCurrentVersionLabel;
    this.tvDeployedVersion = tvDeployedVersion;
    this.tvDeployedVersionLabel = tvDeployedVersionLabel;
    this.tvDeployedVersionNotes = tvDeployedVersionNotes;
    this.tvDeployedVersionNotesLabel = tvDeployedVersionNotesLabel;
    this.tvOtrAppupdateHeader = tvOtrAppupdateHeader;
    this.tvOtrDeployedVersionHeader = tvOtrDeployedVersionHeader;
    this.tvUserMessage = tvUserMessage;
  }

  /**
   * root supplies layout params and, when attachToRoot is true, becomes the parent of the inflated
   * view; it may be null.
   */
  @NonNull
  public static FragmentAppUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component, which is null unless one was set through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another component.
   * @Deprecated Use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @Deprecated
  @NonNull
  public static FragmentAppUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.fragment__app_update and returns the binding created for
    // it, cast to this type.
    return ViewDataBinding.<FragmentAppUpdateBinding>inflateInternal(inflater, R.layout.fragment__app_update, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAppUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the inflated view is returned detached, without parent-supplied
    // layout params.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another component.
   * @Deprecated Use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static FragmentAppUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentAppUpdateBinding>inflateInternal(inflater, R.layout.fragment__app_update, null, false, component);
  }

  @NonNull
  public static FragmentAppUpdateBinding bind(@NonNull View view) {
    // Binds a view already inflated from fragment__app_update, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another component.
   * @Deprecated Use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static FragmentAppUpdateBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets the mapper pick FragmentAppUpdateBindingImpl; a view with a null tag
    // makes the mapper throw.
    return (FragmentAppUpdateBinding)bind(component, view, R.layout.fragment__app_update);
  }
}
