/*
 * Extends AbstractModel with three more fields, a thumbnail held as raw bytes, a status string and
 * a BPMN XML string, each read and written through plain getters and setters.
 */
package org.flowable.ui.modeler.domain;

public class Model extends AbstractModel {

    private byte[] thumbnail;

    private String modelStatus;

    private String bpmnXml;

    public Model() {
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getModelStatus() {
        return modelStatus;
    }

    public void setModelStatus(String modelStatus) {
        this.modelStatus = modelStatus;
    }

    public String getBpmnXml() {
        return this.bpmnXml;
    }

    public void setBpmnXml(String bpmnXml) {
        this.bpmnXml = bpmnXml;
    }
}
