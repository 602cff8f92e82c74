/*
 * Holds two observable values, a selected item number and a visibility flag; setters store through
 * setValue and getters expose the same objects as read-only LiveData.
 */
package com.zenrera.hypertension.utils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SharedViewModel extends ViewModel {
    private final MutableLiveData<Integer> selectedItem = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isViewVisible = new MutableLiveData<>();



    /**
     * setValue must run on the main thread and notifies active observers; both values are null
     * until first set.
     */
    public void selectItem(Integer item) {
        selectedItem.setValue(item);
    }

    public LiveData<Integer> getSelectedItem() {
        return selectedItem;
    }

    public void setViewVisibility(boolean isVisible) {
        isViewVisible.setValue(isVisible);
    }

    public LiveData<Boolean> getViewVisibility() {
        return isViewVisible;
    }


}
