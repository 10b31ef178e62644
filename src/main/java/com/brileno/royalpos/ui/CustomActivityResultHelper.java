/*
 * Wraps an AndroidX activity-result launcher so each launch can bring its own result callback. A
 * static factory registers the contract with the caller once, in the constructor, and every result
 * then goes through one private method to whichever callback is current. launch or
 * setOnActivityResult can swap that callback later. Because registration happens at construction,
 * the helper must be created while the caller still allows registering, which for AndroidX
 * components means before they are started.
 */
package com.brileno.royalpos.ui;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

public class CustomActivityResultHelper<Input, Result> {

    public static <I, O> CustomActivityResultHelper<I, O> registerForActivityResult(ActivityResultCaller caller,
                                                                                    ActivityResultContract<I, O> contract, OnActivityResult<O> onActivityResult) {
        return new CustomActivityResultHelper<>(caller, contract, onActivityResult);
    }

    /**
     * Registers with no callback; results are dropped until launch or setOnActivityResult supplies
     * one.
     */
    public static <I, O> CustomActivityResultHelper<I, O> registerForActivityResult(ActivityResultCaller caller,
                                                                                    ActivityResultContract<I, O> contract) {

        return registerForActivityResult(caller, contract, null);
    }

    /**
     * Shortcut for starting an Intent and receiving the raw ActivityResult, with its result code
     * and data.
     */
    public static CustomActivityResultHelper<Intent, ActivityResult> registerActivityForResult(ActivityResultCaller caller) {
        return registerForActivityResult(caller, new ActivityResultContracts.StartActivityForResult());
    }


    public interface OnActivityResult<O> {
        void onActivityResult(O result);
    }

    private final ActivityResultLauncher<Input> launcher;
    /**
     * Not final, so a later launch can replace it. It is shared by all launches, so a result is
     * delivered to whatever callback was set last.
     */
    private OnActivityResult<Result> onActivityResult;

    private CustomActivityResultHelper(ActivityResultCaller caller,
                                       ActivityResultContract<Input, Result> contract,
                                       OnActivityResult<Result> onActivityResult) {
        this.onActivityResult = onActivityResult;
        // The method reference reads the field when a result arrives, not at registration, so
        // swapping the callback later still takes effect.
        launcher = caller.registerForActivityResult(contract, this::callOnActivityResult);
    }

    /**
     * A null callback keeps the current one instead of clearing it.
     */
    public void launch(Input runsFor, OnActivityResult<Result> onActivityResult) {
        if (onActivityResult != null)
            this.onActivityResult = onActivityResult;
        launcher.launch(runsFor);
    }

    /**
     * Passes the stored callback back in, so this simply launches with whatever callback is
     * already set.
     */
    public void launch(Input runsFor) {
        launch(runsFor, onActivityResult);
    }

    /**
     * When no callback is set, the result is silently ignored.
     */
    private void callOnActivityResult(Result result) {
        if (onActivityResult != null) onActivityResult.onActivityResult(result);
    }

    public void setOnActivityResult(OnActivityResult<Result> onActivityResult) {
        this.onActivityResult = onActivityResult;
    }
}
