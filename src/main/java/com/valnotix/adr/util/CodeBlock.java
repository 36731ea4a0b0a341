package com.valnotix.adr.util;

/**
 * A piece of work handed to another place to run, such as AsyncHelper's background thread.
 */
public interface CodeBlock {
    void execute();
}
