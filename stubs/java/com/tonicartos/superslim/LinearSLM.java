// Stand-in for com.tonicartos.superslim.LinearSLM (SuperSLiM is not served): only the id by which
// layout params name the linear section layout.
package com.tonicartos.superslim;

public class LinearSLM {

    public static final int ID = 1;
}
