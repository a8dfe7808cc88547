package com.aliyun.tuan.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the home tabs; each tab gives its name (nothing reads it yet).
 */
public abstract class BaseFragment extends Fragment {

	public abstract String getFragmentName();
}
