/*
 * Wraps one protobuf Akeychat.OpBaseResult in a public field.
 */
package app.event;

import com.asim.protobuf.Akeychat;

public class OpResultHolder {
    public Akeychat.OpBaseResult result;
    public OpResultHolder(Akeychat.OpBaseResult result){
        this.result = result;
    }
}
