/*
 * Holds the assertions that apply to one context in the order they were added, with indexed reads
 * and a text form that lists them.
 */
package com.galvofen.wsf.engine.policy;

import com.galvofen.wsf.engine.context.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The assertions in force for a context.
 */
public class Policy {

    private final Context _context;
    private final List<Assertion> _assertions = new ArrayList<Assertion>();

    public Policy(Context context) {
        _context = context;
    }

    public Context getContext() {
        return _context;
    }

    public void addAssertion(Assertion assertion) {
        _assertions.add(assertion);
    }

    public int getAssertionCount() {
        return _assertions.size();
    }

    public Assertion getAssertionAt(int index) {
        // An index outside 0 to count minus one throws IndexOutOfBoundsException from the list.
        return _assertions.get(index);
    }

    public String toString() {
        // Renders as Policy followed by the list's text, for example Policy[secure] for one
        // assertion; the endpoint-selection test compares these strings.
        return "Policy" + _assertions;
    }
}
