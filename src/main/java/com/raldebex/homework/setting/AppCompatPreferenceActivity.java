/*
 * Makes a PreferenceActivity look and behave like an AppCompat screen by routing work to an
 * AppCompatDelegate. Each lifecycle callback calls super first and then the delegate, except
 * onCreate, which prepares the delegate first. Content-view and menu calls go only to the
 * delegate, which builds its own decor around the content. The delegate is created lazily on the
 * first getDelegate call and reused from then on.
 */
package com.raldebex.homework.setting;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.ViewGroup;

/**
 * PreferenceActivity that hands its content, action bar and lifecycle to an AppCompatDelegate,
 * so the settings screen gets the AppCompat theme and widgets.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    private AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory must be installed before anything is inflated.
        getDelegate().installViewFactory();
        // The delegate's onCreate runs before the framework's, so AppCompat has set itself up
        // before PreferenceActivity builds its screen.
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // After content is set, the delegate finishes setting up its action bar.
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getDelegate().onStart();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // The title is forwarded so the AppCompat action bar shows it.
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Only the delegate is called, so the layout lands inside AppCompat's decor; calling super
        // as well would bypass it.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    public void invalidateOptionsMenu() {
        // Invalidation goes to the delegate so the AppCompat action bar rebuilds its menu.
        getDelegate().invalidateOptionsMenu();
    }

    @Nullable
    public ActionBar getSupportActionBar() {
        // Null when the theme provides no action bar.
        return getDelegate().getSupportActionBar();
    }

    protected AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // The null callback means no AppCompatCallback receives action-mode events.
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }
}
