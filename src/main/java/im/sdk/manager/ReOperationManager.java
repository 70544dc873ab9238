/*
 * Holds Handler tasks to run again later. On startReOperationList, it hands each task to
 * MessageManager.addHandlerIntoRecver and empties the store. Tasks are keyed by hashCode in a
 * SparseArray, so a task added twice is stored once. Each access locks the array's own monitor;
 * destory drops the array to null, and the next add creates a new one.
 */
package im.sdk.manager;

import im.utils.Log;
import app.callback.Handler;

import android.util.SparseArray;

public class ReOperationManager {

	private SparseArray reOperations =null;
	
	public ReOperationManager(){
		reOperations = new SparseArray();
	}
	
	private void clearReOperations(){
		if (reOperations != null) {
			synchronized (reOperations) {
				Log.i("ReOperationManager","reSetReOperationList");
				reOperations.clear();
			}	
		}else {
			Log.i("ReOperationManager","reSetReOperationList mReOperationList is null");
		}
	}
	
    /**
     * The holder is loaded, and its instance built, only on the first getIntance call.
     */
    abstract static class  ReOperationManagerHolder {
 		private static ReOperationManager instance = new ReOperationManager();
 	}
 	

 	public static ReOperationManager getIntance() {
 		return ReOperationManagerHolder.instance;
 	}

 	public synchronized void addToReOperationList(Handler task) {
 		if (reOperations != null) {
 			synchronized (reOperations) {
 				Log.i("ReOperationManager","addToReOperationList");
 				reOperations.put(task.hashCode(),task);
 			}	
 		}else {
 			Log.i("ReOperationManager","addToReOperationList mReOperationList is null");
 			reOperations = new SparseArray();
 			// The recursive call finds the new array and takes the branch above.
 			addToReOperationList(task);
 		}
 	}
    
 	public synchronized void  destory(){
 		Log.i("ReOperationManager","destroy");
 		if (reOperations != null) {
 			synchronized (reOperations) {
 			 	reOperations.clear();
 				reOperations = null;
 			}
 		}
 	}
 	
 	
 	
  	public void startReOperationList() {
 		if (reOperations != null) {
 			synchronized (reOperations) {
 				// SparseArray keeps its keys sorted, so tasks are dispatched in hashCode order,
 				// not in insertion order.
 				for (int i = 0; i < reOperations.size(); i++) {
 					Handler task = (Handler) reOperations.valueAt(i);
					if (task != null) {
						Log.i("ReOperationManager","startReOperationList");
						MessageManager.addHandlerIntoRecver(task);
					}
 				}	
  			// clearReOperations locks the same array again. Java monitors are reentrant, so this
  			// does not block.
  			clearReOperations();
 			}
 		}else {
 			Log.i("ReOperationManager","startReOperationList mReOperationList is null");
 		}
 	}
}
