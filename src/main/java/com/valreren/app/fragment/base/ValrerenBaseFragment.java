package com.valreren.app.fragment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 *  Guarda si es la primera vez que se crea un fragment.
 *
 *  Al guardar el estado se marca como no creado por primera vez, y el valor
 *  se recupera del estado guardado cuando se vuelve a crear.
 */
public class ValrerenBaseFragment extends Fragment {

    public static final String ARG_CATEGORY_ID = "com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID";
    private static final String KEY_FIRST_TIME_FRAGMENT_CREATED = "KEY_FIRST_TIME_FRAGMENT_CREATED";
    protected Boolean firstTimeFragmentCreated = true;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Set to false before being saved, so any instance restored from saved state reads false.
        firstTimeFragmentCreated = false;
        outState.putBoolean(KEY_FIRST_TIME_FRAGMENT_CREATED, firstTimeFragmentCreated);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no saved state the field keeps its default of true, which marks a fresh creation.
        if(savedInstanceState != null){
            firstTimeFragmentCreated = savedInstanceState.getBoolean(KEY_FIRST_TIME_FRAGMENT_CREATED);
        }
    }

}
