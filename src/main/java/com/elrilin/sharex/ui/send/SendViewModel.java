/*
 * Holds one text value for the send screen, set once at construction from a string resource and
 * exposed as read-only LiveData.
 */
package com.elrilin.sharex.ui.send;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.elrilin.sharex.R;
import com.elrilin.sharex.util.Utils;

public class SendViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public SendViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue(Utils.getString(R.string.this_is_send_fragment));
    }

    /**
     * Returns the mutable instance typed as LiveData, so callers can observe it but not set it.
     */
    public LiveData<String> getText() {
        return mText;
    }
}
