package cn.evnonex.keyu.fragments;

import android.support.v4.app.Fragment;

/**
 * Holds index 1 of MainActivity's tabs; the game tab opens GameH5Activity instead.
 */
public class GameFragment extends Fragment {
}
