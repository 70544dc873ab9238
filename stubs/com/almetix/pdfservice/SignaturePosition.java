/*
 * Part of the stand-in for the PDF-signing SDK (com.almetix), which no registry serves.
 * Where a signature goes: page number (as text), position and size in page coordinates.
 */
package com.almetix.pdfservice;

public class SignaturePosition {

    private float signature_x;
    private float signature_y;
    private float signature_width;
    private float signature_height;
    private String signature_page_num;

    public float getSignature_x() {
        return signature_x;
    }

    public void setSignature_x(float signature_x) {
        this.signature_x = signature_x;
    }

    public float getSignature_y() {
        return signature_y;
    }

    public void setSignature_y(float signature_y) {
        this.signature_y = signature_y;
    }

    public float getSignature_width() {
        return signature_width;
    }

    public void setSignature_width(float signature_width) {
        this.signature_width = signature_width;
    }

    public float getSignature_height() {
        return signature_height;
    }

    public void setSignature_height(float signature_height) {
        this.signature_height = signature_height;
    }

    public String getSignature_page_num() {
        return signature_page_num;
    }

    public void setSignature_page_num(String signature_page_num) {
        this.signature_page_num = signature_page_num;
    }
}
