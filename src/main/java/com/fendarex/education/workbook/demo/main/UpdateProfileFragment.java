/*
 * Shows a student's saved profile in an editable form and writes changes back to the database.
 * onActivityCreated reads the student's id, name, country, state and grade from the fragment
 * arguments, fills the name field and moves the country, state and grade spinners to the matching
 * positions. Country changes reach onItemSelected, which replaces the state spinner's list;
 * shownStates, shared by both methods, records which state array is on screen. The update button
 * runs onClickUpdate, which saves the current widget values through StudentDAO; cancel finishes
 * the activity or hides the fragment and opens LaunchpadActivity.
 */
package com.fendarex.education.workbook.demo.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fendarex.education.workbook.demo.sqlite.Student;
import com.fendarex.education.workbook.demo.sqlite.StudentDAO;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class UpdateProfileFragment extends Fragment implements AdapterView.OnItemSelectedListener
{
    /**
     * Country names are the keys, in insertion order, and each maps to its state array; the
     * country spinner lists the keys in this order, so a spinner position equals a key's position
     * here. onItemSelected compares arrays by identity, which works because both places take the
     * same array objects from this one map.
     */
    private LinkedHashMap<String, String[]> map = TestVentureUtility.getCountryStateMap();
    // The states the state spinner lists, one of the map's arrays.
    private String[] shownStates;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.create_profile, container, false );
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );

        // getLong returns 0 when the "student_id" key is absent; the id is final so the update
        // button's listener can capture it.
        final long studentId = getArguments().getLong( "student_id" );
        String studentName = getArguments().getString( "student_name" );
        String country = getArguments().getString( "country" );
        String state = getArguments().getString( "state" );
        String grade = getArguments().getString( "grade" );

        List<String> countryList = new ArrayList<String>( map.keySet() );

        EditText nameField = (EditText) getActivity().findViewById( R.id.data_student_name );
        nameField.setText( studentName );

        // Find Selected Country Position On The List
        int countryCounter = 0;
        // Finds the argument country's position among the keys, ignoring case; with keys [A, B, C]
        // and country "b" the loop stops at 1. With no match it ends at the key count, one past
        // the last position.
        for ( String countryTemp : map.keySet() )
        {
            if ( countryTemp.equalsIgnoreCase( country) )
            {
                break;
            }

            countryCounter++;
        }

        int gradeCounter = 0;
        // Same scan over the grade resource array, so gradeCounter matches the positions of the
        // grade spinner built below from that resource.
        for( String gradeTemp :getResources().getStringArray( R.array.grade_array ) )
        {
            if( gradeTemp.equalsIgnoreCase( grade ) )
            {
                break;
            }

            gradeCounter++;
        }

        String[] stateArray = map.get( country );
        int stateCounter = 0;
        for ( String stateTemp :stateArray )
        {
            if ( stateTemp.equalsIgnoreCase( state ) )
            {
                break;
            }

            stateCounter++;
        }

        // A state not found in the list leaves the counter at the array length; it is moved to the
        // last entry, so with 3 states and no match the counter goes from 3 to 2.
        if( stateCounter >= stateArray.length )
        {
            stateCounter = stateArray.length - 1;
        }

        Spinner spinnerCountry = (Spinner) getActivity().findViewById( R.id.country_spinner );
        ArrayAdapter<String> adapterTemp = new ArrayAdapter<String>( getActivity(),
                android.R.layout.simple_spinner_item, countryList );
        adapterTemp.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        spinnerCountry.setAdapter( adapterTemp );
        spinnerCountry.setSelection( countryCounter, true );
        // The listener is attached after the starting selection is set; a selection callback
        // delivered later is handled by the identity check in onItemSelected.
        spinnerCountry.setOnItemSelectedListener( this );

        Spinner spinnerState = (Spinner) getActivity().findViewById( R.id.state_spinner );
        adapterTemp = new ArrayAdapter<String>( getActivity(),
                android.R.layout.simple_spinner_item, stateArray );
        adapterTemp.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        spinnerState.setAdapter( adapterTemp );
        spinnerState.setSelection( stateCounter, true );
        // Records the array now in the state spinner, so a first country callback for the same
        // country keeps the student's state.
        shownStates = stateArray;

        Spinner spinnerGrade = (Spinner) getActivity().findViewById( R.id.grade_spinner );
        ArrayAdapter<CharSequence> adapterTemp2 = ArrayAdapter.createFromResource( getActivity(),
                R.array.grade_array, android.R.layout.simple_spinner_item );
        adapterTemp2.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        spinnerGrade.setAdapter( adapterTemp2 );
        spinnerGrade.setSelection( gradeCounter, true );

        getActivity().findViewById( R.id.button_create_profile_new ).setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick( View v )
                    {
                        onClickUpdate( studentId );
                    }
                } );

        getActivity().findViewById( R.id.button_create_profile_cancel ).setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick( View v )
                    {
                        // A fragment placed in the layout closes with its activity; one added in
                        // code is hidden and LaunchpadActivity is started instead.
                        if( isInLayout() )
                        {
                            getActivity().finish();
                        }
                        else
                        {
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();

                            ft.hide( UpdateProfileFragment.this );
                            ft.commit();

                            Intent intent = new Intent( getActivity(), LaunchpadActivity.class );
                            startActivity( intent );
                        }
                    }
                } );
    }

    /**
     * Values come from the widgets, not the arguments, so whatever the user changed is saved. The
     * DAO is opened inside the try and closed in finally on every path, including the early return
     * after a failed update and any exception.
     */
    private void onClickUpdate( long studentId )
    {
        Context context = getActivity().getApplicationContext();
        StudentDAO studentDAO = new StudentDAO( context );

        try
        {
            Student student = null;

            studentDAO.open();

            String studentName = ( (EditText) getActivity().findViewById( R.id.data_student_name ) ).getText().toString();
            String country = (String) ( (Spinner) getActivity().findViewById( R.id.country_spinner ) ).getSelectedItem();
            String state = (String) ( (Spinner) getActivity().findViewById( R.id.state_spinner ) ).getSelectedItem();
            String grade = (String) ( (Spinner) getActivity().findViewById( R.id.grade_spinner ) ).getSelectedItem();

            // All four values must be non-empty after trimming; otherwise the blank-field message
            // is shown and nothing is written.
            if( !"".equals( studentName.trim() ) && !"".equals( country.trim() ) &&
                    !"".equals( state.trim() ) && !"".equals( grade.trim() ) )
            {
                student = studentDAO.updateStudent( studentId, studentName, country, state, grade );
                // A null result from updateStudent counts as a failure; the return still passes
                // through finally, which closes the DAO.
                if( student == null )
                {
                    Toast.makeText( context, "Student update failed.", Toast.LENGTH_SHORT ).show();
                    return;
                }

                Intent intent = new Intent( getActivity(), LaunchpadActivity.class );
                startActivity( intent );

                Toast.makeText( context, "Student successfully updated.", Toast.LENGTH_SHORT ).show();
            }
            else
            {
                Toast.makeText( context,
                        getActivity().getResources().getString( R.string.message_student_create_blank ),
                        Toast.LENGTH_SHORT ).show();
            }
        }
        catch( Exception e )
        {
            Log.e( "Fendarex", "Unknown error occurred while updating student data,", e );
            Toast.makeText( context, "Student update failed.", Toast.LENGTH_SHORT ).show();
        }
        finally
        {
            studentDAO.close();
        }
    }

    @Override
    public void onItemSelected( AdapterView<?> parent, View view, int pos, long id )
    {
        // Spinner items are the map's keys, so the lookup returns that country's own array object.
        String[] stateArr = map.get( parent.getItemAtPosition( pos ) );
        // The initial selection may arrive after layout, e.g. with accessibility on; the states
        // already listed keep the student's pick.
        if( stateArr == shownStates )
        {
            return;
        }
        // Stored before the adapter swap so the next callback for this country returns early.
        shownStates = stateArr;

        Spinner spinnerState = (Spinner) getActivity().findViewById( R.id.state_spinner );
        ArrayAdapter<String> adapterTemp = new ArrayAdapter<String>( getActivity(),
                android.R.layout.simple_spinner_item, stateArr );
        adapterTemp.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        // A new adapter drops the earlier state choice, so picking another country leaves the
        // state spinner on that country's own list.
        spinnerState.setAdapter( adapterTemp );
    }

    @Override
    public void onNothingSelected( AdapterView<?> parent )
    {
    }
}
