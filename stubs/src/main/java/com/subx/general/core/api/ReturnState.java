/* Stand-in for the host application: only the members this project calls. */
package com.subx.general.core.api;

/** How a dialog ended; CANCEL until it ends with OK. */
public class ReturnState
{
    public enum State
    {
        OK, CANCEL
    }

    public State result = State.CANCEL;
}
