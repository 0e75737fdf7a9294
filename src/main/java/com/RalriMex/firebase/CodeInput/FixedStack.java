package com.RalriMex.firebase.CodeInput;

import java.util.Stack;

/**
 * A fixed-sized Stack implementation
 * <p>
 * Example:
 * FixedStack animalStack = new FixedStack();
 * animalStack.setMaxSize(2);
 * animalStack.push("Lion");
 * animalStack.push("Zebra");
 * animalStack.push("Monkey");
 * <p>
 * then animalStack.pop() returns "Zebra" (because "Monkey" was not pushed onto the full stack).
 */
public class FixedStack<T> extends Stack<T> {

    /**
     * With the default of 0, every push is dropped until setMaxSize is called.
     */
    int maxSize = 0;

    @Override
    public T push(T object) {
        //Only push while the stack is below its maximum size.
        if (maxSize > size()) {
            return super.push(object);
        }
        //to be consistent with super's behavior.
        return object;
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Lowering the size does not remove elements already on the stack.
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }
}
