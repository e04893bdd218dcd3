/*
 * Coordinates cancellation of a sequence of operations. Each step registers itself through
 * setCurrentOperation, and cancel forwards to the step registered at that moment. Once cancel has
 * run, the flag stays set for good, and every later setCurrentOperation or checkCancelled call
 * throws CancelledException.
 */
package com.renrilor.android.common.cancel;

public class CancelManager implements Cancellable {

    private Cancellable _currentOperation;
    private boolean _cancelled;

    public synchronized void setCurrentOperation(Cancellable operation) throws CancelledException {
        if(_cancelled) {
            throw new CancelledException();
        } else {
            _currentOperation = operation;
        }
    }

    @Override
    public synchronized void cancel() {
        if(!_cancelled) {
            _cancelled = true;
            // The cancel call runs while this manager's lock is held.
            if(_currentOperation != null) {
                _currentOperation.cancel();
            }
        }
    }

    public synchronized boolean isCancelled() { return _cancelled; }

    public synchronized void checkCancelled() throws CancelledException {
        if(_cancelled) {
            throw new CancelledException();
        }
    }

}
