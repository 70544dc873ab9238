/*
 * Handles a broadcast delete's result on the main thread. A positive count removes the message
 * from the adapter's list, then tidies the timestamp separator rows around the gap, removing one
 * left with no message or giving it a neighbour's time. Completion or error closes the menu and
 * stops audio.
 */
package app.im.ui.view;

import ak.im.module.BroadcastBaseMessage;
import ak.im.module.BroadcastTimestampMessage;
import ak.im.ui.activity.BroadcastMessageActivity;
import im.utils.Log;

class DeleteObserver extends rx.RxObserver<Integer> {
    final BroadcastMessageAdapter adapter;
    final BroadcastBaseMessage message;

    DeleteObserver(BroadcastMessageAdapter adapter, BroadcastBaseMessage message) {
        super();
        this.adapter=adapter;
        this.message = message;
    }

    /**
     * The menu closes whether the delete succeeded or failed.
     */
    @Override
    public void onComplete() {
        adapter.dismissMenu();
    }

    @Override
    public void onError(Throwable e) {
        adapter.dismissMenu();
    }

    @Override
    public void onNext(Integer integer) {
        if (integer > 0) {
            // Taken before removal, so it is the deleted message's old position; afterwards the
            // item at that index is the one that followed it.
            int index = adapter.getIndex(message);
            adapter.notifySpecificIdChanged(message.getId());
            // index == size means the deleted message was last; a trailing separator is then
            // removed. Example: [T, A, T, B] deleting B (index 3) leaves size 3, so the last T
            // goes.
            int size = adapter.messages.size();
            // remove or update the timestamp separators left around the deleted message
            if (index == size && size > 1) {
                BroadcastBaseMessage msg = (BroadcastBaseMessage) adapter.messages.get(size-1);
                if(msg instanceof  BroadcastTimestampMessage) {
                    adapter.messages.remove(size-1);
                    adapter.notifyItemRemoved(size-1);
                }

            }
            else if(index == 1){
                // Index 1 is the first message after the top separator; if only that separator
                // remains it is removed and the activity is told the list is empty.
                if(size == 1){
                    adapter.messages.remove(0);
                    adapter.notifyDataSetChanged();
                    ((BroadcastMessageActivity)adapter.context).notifyEmpty();
                }else {
                    BroadcastBaseMessage first = (BroadcastBaseMessage) adapter.messages.get(0);
                    BroadcastBaseMessage second = (BroadcastBaseMessage) adapter.messages.get(1);
                    // A separator next means the top one is dropped; otherwise it takes the new
                    // first message's time. Example: [T1, A, B] deleting A leaves [T1, B], and T1
                    // gets B's timestamp.
                    if (second instanceof BroadcastTimestampMessage) {
                        adapter.messages.remove(0);
                        adapter.notifyItemRemoved(0);
                        return;
                    }
                    first.setTimestamp(second.getTimestamp());
                    adapter.notifyItemChanged(0);
                }
            }
            else if(index != -1){
                // The deleted message sat between pre and next: two separators in a row lose the
                // first, and a separator before a message takes that message's time.
                BroadcastBaseMessage pre = (BroadcastBaseMessage) adapter.messages.get(index-1);
                BroadcastBaseMessage next = (BroadcastBaseMessage) adapter.messages.get(index);
                if(pre instanceof BroadcastTimestampMessage && next instanceof BroadcastTimestampMessage){
                    adapter.messages.remove(index-1);
                    adapter.notifyItemRemoved(index-1);
                }
                else if(pre instanceof BroadcastTimestampMessage && !(next instanceof BroadcastTimestampMessage)){
                    pre.setTimestamp(next.getTimestamp());
                    adapter.notifyItemChanged(index-1);
                }
            }
            else {
                Log.w(adapter.logTag, "illegal index:" + index);
            }
        } else {
            // A count of zero or less means nothing was deleted.
            Log.w(adapter.logTag, "what ghost");
        }
    }
}
