// Stand-in for Google Maps' MapFragment (play-services-maps needs the Play services app): the framework-Fragment variant, only looked up and removed by the app.
package com.google.android.gms.maps;

public class MapFragment extends android.app.Fragment {
}
