/*
 * Records method names reported by a mock and compares them with an expected list under one of
 * three rules. expectCall or expectCalls must run first, since they set the rule and clear both
 * lists; calling check before that switches on a null rule and throws NullPointerException.
 */
package com.zalvomex.android.playerpack.reference.player.utils;

import java.util.ArrayList;
import java.util.List;

public class MockedObjectChecker {
    public enum CheckRule {
        Strict, // call methods strictly in defined order
        OneOf,  // call one of defined method (not necessary in same order)
        AllNoOrder // call all methods (not necessary in same order)
      };
    private CheckRule mCheckType;
    private List<String> mMethods = new ArrayList<String>();
    private List<String> mExpectedMethods = new ArrayList<String>();
    /**
     * Strict needs the same names in the same order and count, so expected [prepare, start]
     * against recorded [prepare, start, isPlaying] fails. OneOf passes if any expected name was
     * recorded; AllNoOrder needs each expected name at least once and allows extras. An empty
     * expected list fails OneOf and AllNoOrder, and passes Strict only when nothing was recorded.
     */
    public boolean check() {
        boolean ret = false;
        switch(mCheckType) {
            case Strict: {
                ret = mMethods.equals(mExpectedMethods);
                break;
            }
            case OneOf:  {
                for (String name_expected : mExpectedMethods) {
                    for (String n : mMethods) {
                        if (n.equals(name_expected)) {
                            ret = true;
                            break;
                        }
                    }
                }
                break;
            }
            case AllNoOrder: {
                for (String name_expected : mExpectedMethods) {
                    ret = false;
                    for (String n : mMethods) {
                        if (n.equals(name_expected)) {
                            ret = true;
                        }
                    }
                    if (!ret) break;
                }
                break;
            }
            default:
                ret = false;
        }
        return ret;
    }
    public void expectCalls(CheckRule type, String...methods) {
        // Clears the recorded calls and the earlier expectation, so neither counts from here on.
        mMethods.clear();
        mExpectedMethods.clear();
        mCheckType = type;
        for (int i = 0; i < methods.length; i++) {
            mExpectedMethods.add(methods[i]);
        }
    }
    /**
     * Same reset as expectCalls, with a single expected name.
     */
    public void expectCall(CheckRule type, String method) {
        mMethods.clear();
        mExpectedMethods.clear();
        mCheckType = type;
        mExpectedMethods.add(method);
    }
    public void register(String methodName) {
        mMethods.add(methodName);
    }
}
