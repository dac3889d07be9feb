package ru.jallezo.dc.core.objects;

import java.util.HashSet;

import ru.jallezo.dc.core.Logger;

/**
*  Problem: an action is repeated many times.  In this situation a user sees
*  a lot of identical messages.  FilterLogger limits the number of messages
*  which are passed to a different logger.  If the first parameter of a message
*  is less or equal to zero, then the message is sent to a different logger only
*  if a similar message with this tag was not recorded earlier.  The remaining
*  tags are sent to a different logger as is.
*/


public class FilterLogger implements Logger
{
    private Logger logger;
    private HashSet messageSet;
    private boolean hashMessages;

/**
*  Constructor.
*  @param l different logger
*  @param capacity initial capacity of hash set of messages (<=0 - no filtering)
*/

    public FilterLogger(Logger l, int capacity)
    {
        logger = l;
        if (capacity > 0) {
            messageSet = new HashSet(capacity);
            hashMessages = true;
        } else hashMessages = false;
    }

    final protected Logger changeLogger(Logger l)
    {
        Logger old = logger;
        logger = l;
        return old;
    }

    /**
     * Subclass hook; returning false drops the message before it is recorded.
     */
    protected boolean checkMessage(int type, String messageText) { return true; }

/**
*  Rejects a message if it has been already sent.
*/

    public void sendMessage(int type, String message)
    {
        if (! checkMessage(type, message)) return;
        // Only types <= 0 are deduplicated. The key joins the negated type and the text, e.g. type
        // -2 and "x" give "2:x", so the same text under another tag still passes.
        if (hashMessages && type <= 0) {
            final String m = String.valueOf(-type) + ":" + message;
            if (messageSet.contains(m)) return;
            messageSet.add(m);
        }
        // With no downstream logger, or any NullPointerException from it, the message is silently
        // lost but stays recorded as sent.
        try {
            logger.sendMessage(type, message);
        } catch (NullPointerException a) {}
    }

}
