/*
 * Shows a two-tab selector, DAY and CATEGORY, whose tab contents are the DaySelectorActivity and
 * CategorySelectorActivity activities, each given the "subject" argument. Because the tabs hold
 * activities, onActivityCreated creates a LocalActivityManager and the fragment's resume, pause
 * and destroy callbacks pass on to it. Cancel either finishes the host activity or hides this
 * fragment, depending on activityFlag. A tab listener shows the category chooser button on any tab
 * except DAY.
 */
package com.fendarex.education.workbook.demo.main;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

public class WorksheetSelectorFragment extends Fragment
{
    /**
     * Null until onActivityCreated runs; onResume, onPause and onDestroy use it, so they depend on
     * that method having run first.
     */
    private LocalActivityManager lam = null;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.worksheet_selector, container, false );
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );

        String subject = getArguments().getString( "subject" );
        // Defaults to false when the argument is absent, so cancel hides the fragment instead of
        // finishing the activity.
        final boolean activityFlag = getArguments().getBoolean( "activityFlag", false );

        TabHost tabHost = (TabHost) getActivity().findViewById( android.R.id.tabhost );

        // The manager needs dispatchCreate before use, and setup(lam) must come before addTab,
        // because tabs whose content is an Intent are started through this manager.
        lam = new LocalActivityManager( getActivity(), false );
        lam.dispatchCreate( savedInstanceState );
        tabHost.setup( lam );
        tabHost.getTabWidget().setDividerDrawable( R.drawable.bgtab_div );

        View tabview = createTabView( tabHost.getContext(), "DAY" );
        Intent intent = new Intent().setClass( getActivity(), DaySelectorActivity.class );
        intent.putExtra( "subject", subject );
        // The "day" tag is the id that onTabChanged tests to hide the category button.
        TabHost.TabSpec spec = tabHost.newTabSpec( "day" ).setIndicator( tabview ).setContent( intent );
        tabHost.addTab( spec );

        tabview = createTabView( tabHost.getContext(), "CATEGORY" );
        intent = new Intent().setClass( getActivity(), CategorySelectorActivity.class );
        intent.putExtra( "subject", subject );
        spec = tabHost.newTabSpec( "category" ).setIndicator( tabview ).setContent( intent );
        tabHost.addTab( spec );

        // Cancel Flag
        getActivity().findViewById( R.id.button_worksheet_selector_cancel ).setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
                if( activityFlag )
                {
                    getActivity().finish();
                }
                else
                {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.hide( WorksheetSelectorFragment.this );
                    ft.commit();
                }
            }
        } );

        // Registered after both tabs are added, so the first tab's selection during addTab does
        // not reach it; the button starts with the visibility the layout gives it.
        tabHost.setOnTabChangedListener( new TabHost.OnTabChangeListener()
        {
            @Override
            public void onTabChanged( String tabId )
            {
                if( "day".equals( tabId ) )
                {
                    getActivity().findViewById( R.id.button_category_chooser ).setVisibility( View.GONE );
                }
                else
                {
                    getActivity().findViewById( R.id.button_category_chooser ).setVisibility( View.VISIBLE );
                }
            }
        } );
    }

    @Override
    public void onResume()
    {
        super.onResume();
        lam.dispatchResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Passes on whether the host activity is finishing, so the embedded activities are paused
        // with the same state.
        lam.dispatchPause( getActivity().isFinishing() );
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The embedded tab activities go with this fragment.
        lam.dispatchDestroy( getActivity().isFinishing() );
    }

    /**
     * Inflated with no parent, so the tab indicator keeps only its own attributes; the text view
     * with id tabsText carries the label.
     */
    private static View createTabView( final Context context, final String text )
    {
        View view = LayoutInflater.from( context ).inflate( R.layout.tabs_bg, null );
        TextView tv = (TextView) view.findViewById( R.id.tabsText );
        tv.setText( text );

        return view;
    }
}
