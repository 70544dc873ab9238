/*
 * Holds one forwarded item in three nullable slots that are set and read independently: the
 * content type, the message as first received, and the content to send on. Nothing checks that the
 * slots agree or are filled.
 */
package app.forward;

import ak.im.uitls.newtransform.NewTransformData.AKCForwardContentType;

import org.jetbrains.annotations.Nullable;

//转发中的中转站
public final class ForwardData {
    /**
     * The content type of the forwarded item; it stays null until setType is called.
     */
    @Nullable
    private AKCForwardContentType type;
    /**
     *  原始的消息内容
     *
     * */
    @Nullable
    private Object originContent;
    /**
     *  转发的消息内容
     *
     * */
    @Nullable
    private Object forwardContent;

    @Nullable
    public final Object getForwardcontent() {
        return this.forwardContent;
    }

    @Nullable
    public final Object getOrigincontent() {
        return this.originContent;
    }

    @Nullable
    public final AKCForwardContentType getType() {
        return this.type;
    }

    public final void setForwardcontent(@Nullable Object forwardContent) {
        this.forwardContent = forwardContent;
    }

    public final void setOrigincontent(@Nullable Object originContent) {
        this.originContent = originContent;
    }

    public final void setType(@Nullable AKCForwardContentType type) {
        this.type = type;
    }
}
