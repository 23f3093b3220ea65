package cn.com.quarelor.ldbook.web;

import java.util.Vector;

/**
 * A simple blocking queue.
 */
public class Queue {
    /**
     * Vector methods lock on the Vector itself, the same monitor used below, so size() shares the
     * lock taken by add() and next().
     */
    private Vector<Object> _queue = new Vector<>();

    /**
     * Add an object to the bottom of the queue.
     */
    public void add(Object o) {
        synchronized (_queue) {
            _queue.addElement(o);
            // Only one element was added, so waking one waiter is enough.
            _queue.notify();
        }
    }
    /**
     * Add an object to the top of the queue.
     */
    public void addFront(Object o) {
        synchronized (_queue) {
            _queue.insertElementAt(o, 0);
            _queue.notify();
        }
    }

    /**
     * Return the object on the top of queue. Will block until there is an
     * object to return.
     *
     * @return The first object on the queue.
     */
    public Object next() {
        synchronized (_queue) {
            // Check if the queue is empty.
            while (_queue.size() == 0) {
                // If it is, wait for a call to add().
                try {
                    _queue.wait();

                } catch (InterruptedException e) {
                    // OutputThread.run() treats this null as its stop signal.
                    return null;
                }

            }

            try {
                Object ret = _queue.firstElement();
                _queue.removeElementAt(0);
                return ret;
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new InternalError("Race hazard in Queue object.");
            }
        }
    }

    /**
     * Returns true if the queue is not empty. Returns false otherwise.
     */
    public boolean hasNext() {
        return (size() != 0);
    }

    /**
     * Removes all objects from the queue.
     */
    public void clear() {
        synchronized (_queue) {
            // This does not notify, so a thread blocked in next() keeps waiting.
            _queue.removeAllElements();

        }
    }

    /**
     * Returns the size of the queue.
     */
    public int size() {
        return _queue.size();
    }

}
