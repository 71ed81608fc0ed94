/*
 * Wraps fragment transactions on the support fragment manager of a context that must be a
 * FragmentActivity, or the cast throws ClassCastException. Each operation comes in two forms, with
 * and without a Bundle. The Bundle form sets the fragment's arguments before building the
 * transaction. There are four operations: add, add with back stack, replace with slide animations,
 * and replace with animations and back stack. Every transaction uses commit(), so it runs
 * asynchronously. Calling it after the activity has saved its state throws IllegalStateException.
 */
package com.lanlador.khudarjidriver.tools.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lanlador.khudarjidriver.R;

public class FragmentUtils {


    /**
     * add() places the fragment on top of whatever is already in the container without removing
     * it. The old views stay underneath.
     */
    public static void addFragment(Context context, Fragment fragment, int container){
        FragmentTransaction transaction = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
        transaction.add(container, fragment);
        transaction.commit();
    }

    public static void addFragment(Context context, Fragment fragment, int container , Bundle parm){
        // Arguments must be set before the fragment is added. setArguments throws
        // IllegalStateException if the fragment is already added and its manager has saved state.
        fragment.setArguments(parm);
        FragmentTransaction transaction = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
        transaction.add(container, fragment);
        transaction.commit();
    }

    public static void addFragmentWithBackStack(Context context, Fragment fragment, int container){
        FragmentTransaction transaction = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
        transaction.add(container, fragment);
        // The back-stack entry is unnamed, so a back press pops this transaction and removes the
        // added fragment.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public static void addFragmentWithBackStack(Context context, Fragment fragment, int container , Bundle parm){
        fragment.setArguments(parm);
        FragmentTransaction transaction = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
        transaction.add(container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * replace() removes every fragment currently in the container. The enter and exit animations
     * apply only to this forward change, since no pop animations are given.
     */
    public static void replaceFragment(Context context, Fragment fragment, int container){
        ((FragmentActivity)context).getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(container, fragment)
                .commit();
    }

    public static void replaceFragment(Context context, Fragment fragment, int container,Bundle parm){
        fragment.setArguments(parm);
        ((FragmentActivity)context).getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(container, fragment)
                .commit();
    }

    /**
     * A back press reverses the replace and restores the previous fragments, with no animation
     * because no pop animations are set.
     */
    public static void replaceFragmentWithBackStack(Context context, Fragment fragment, int container){
        ((FragmentActivity)context).getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public static void replaceFragmentWithBackStack(Context context, Fragment fragment, int container,Bundle parm){
        fragment.setArguments(parm);
        ((FragmentActivity)context).getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(container, fragment)
                .addToBackStack(null)
                .commit();
    }



}
