/*
 * Empty fragment; its public no-argument constructor lets Android re-instantiate it when restoring
 * saved state.
 */
package com.zalnorel.altimeter;

import android.support.v4.app.Fragment;

public class MenuFragment extends Fragment{

	public MenuFragment (){
	}

}
