/*
 * Fragment subclass that adds nothing but a public no-argument constructor, which Android needs to
 * recreate fragments.
 */
package com.zalnorel.altimeter;

import android.support.v4.app.Fragment;

public class AltimeterFragment extends Fragment{

	public AltimeterFragment (){
		
	}
}
