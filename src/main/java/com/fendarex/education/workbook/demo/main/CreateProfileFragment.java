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

/**
 * Form for a new student on the create_profile layout. A "toast" message comes as an argument, or
 * as an extra of the host's intent when the fragment is declared in a layout.
 */
public class CreateProfileFragment extends Fragment implements AdapterView.OnItemSelectedListener
{
    /**
     * Keeps the file's order, so countries are listed as in the country-state file.
     */
    private LinkedHashMap<String, String[]> map = TestVentureUtility.getCountryStateMap();

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.create_profile, container, false );
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );

        // A fragment declared in a layout has no arguments; its host's intent carries the extras.
        Bundle args = isInLayout() ? getActivity().getIntent().getExtras() : getArguments();
        if ( args != null && args.getString( "toast" ) != null )
        {
            Toast.makeText( getActivity(), args.getString( "toast" ), Toast.LENGTH_LONG ).show();
        }

        List<String> countryList = new ArrayList<String>( map.keySet() );

        Spinner spinnerCountry = (Spinner) getActivity().findViewById( R.id.country_spinner );
        ArrayAdapter<String> adapterTemp = new ArrayAdapter<String>( getActivity(),
                android.R.layout.simple_spinner_item, countryList );
        adapterTemp.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        spinnerCountry.setAdapter( adapterTemp );
        // Choosing a country rebuilds the state spinner through onItemSelected.
        spinnerCountry.setOnItemSelectedListener( this );

        // Until then the states are those of the first country.
        Spinner spinnerState = (Spinner) getActivity().findViewById( R.id.state_spinner );
        adapterTemp = new ArrayAdapter<String>( getActivity(),
                android.R.layout.simple_spinner_item, map.get( countryList.get( 0 ) ) );
        adapterTemp.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        spinnerState.setAdapter( adapterTemp );

        Spinner spinnerGrade = (Spinner) getActivity().findViewById( R.id.grade_spinner );
        ArrayAdapter<CharSequence> adapterTemp2 = ArrayAdapter.createFromResource( getActivity(),
                R.array.grade_array, android.R.layout.simple_spinner_item );
        adapterTemp2.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        spinnerGrade.setAdapter( adapterTemp2 );

        getActivity().findViewById( R.id.button_create_profile_new ).setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick( View v )
                    {
                        onClickCreate();
                    }
                } );

        getActivity().findViewById( R.id.button_create_profile_cancel ).setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick( View v )
                    {
                        // Declared in a layout, cancelling finishes the host activity; otherwise
                        // the fragment hides itself and goes back to LaunchpadActivity.
                        if( isInLayout() )
                        {
                            getActivity().finish();
                        }
                        else
                        {
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();

                            ft.hide( CreateProfileFragment.this );
                            ft.commit();

                            Intent intent = new Intent( getActivity(), LaunchpadActivity.class );
                            startActivity( intent );
                        }
                    }
                } );
    }

    /**
     * Creates the student only when no field is blank after trimming, then goes home.
     */
    private void onClickCreate()
    {
        Context context = getActivity().getApplicationContext();
        StudentDAO studentDAO = new StudentDAO( context );

        try
        {
            studentDAO.open();

            String studentName = ( (EditText) getActivity().findViewById( R.id.data_student_name ) ).getText().toString();
            String country = (String) ( (Spinner) getActivity().findViewById( R.id.country_spinner ) ).getSelectedItem();
            String state = (String) ( (Spinner) getActivity().findViewById( R.id.state_spinner ) ).getSelectedItem();
            String grade = (String) ( (Spinner) getActivity().findViewById( R.id.grade_spinner ) ).getSelectedItem();

            if( !"".equals( studentName.trim() ) && !"".equals( country.trim() ) &&
                    !"".equals( state.trim() ) && !"".equals( grade.trim() ) )
            {
                Student student = studentDAO.createStudent( studentName, country, state, grade );
                if( student == null )
                {
                    Toast.makeText( context, "Student creation failed.", Toast.LENGTH_SHORT ).show();
                }
                else
                {
                    Intent intent = new Intent( getActivity(), LaunchpadActivity.class );
                    startActivity( intent );

                    Toast.makeText( context, "Student successfully created.", Toast.LENGTH_SHORT ).show();
                }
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
            Log.e( "Fendarex", "Unknown error occurred while creating student data.", e );
        }
        finally
        {
            studentDAO.close();
        }
    }

    @Override
    public void onItemSelected( AdapterView<?> parent, View view, int pos, long id )
    {
        // The selected country label is the map key, which gives that country's states.
        String[] stateArr = map.get( parent.getItemAtPosition( pos ) );

        Spinner spinnerState = (Spinner) getActivity().findViewById( R.id.state_spinner );
        ArrayAdapter<String> adapterTemp = new ArrayAdapter<String>( getActivity(),
                android.R.layout.simple_spinner_item, stateArr );
        adapterTemp.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        spinnerState.setAdapter( adapterTemp );
    }

    @Override
    public void onNothingSelected( AdapterView<?> parent )
    {
    }
}
