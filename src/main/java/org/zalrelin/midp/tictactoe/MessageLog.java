/*
 * Writes a message as one line to standard output.
 */
package org.zalrelin.midp.tictactoe;

class MessageLog {
    static void log(String message) {
        System.out.println(message);
    }
}
