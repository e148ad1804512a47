/*
 * Describes one PDF attachment request: a current key, a target entity name with a list of target
 * keys, an attachment panel name, a PDF template number and a map of extra parameters, all held
 * through plain accessors.
 */
package kd.tdc.cadm.common.bo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PdfAttachmentBo implements Serializable {

    private static final long serialVersionUID = -7421022510388500248L;

    /**
     * Typed as Object, so any key type fits, but the instance only serializes if the value stored
     * here is serializable.
     */
    private Object currentPkId;
    private String targetEntityName;
    /**
     * Serializing the instance also needs the list and each of its elements to be serializable.
     */
    private List<Object> targetPkIdList;
    private String targetAttachmentPanel;
    private String pdfTemplateNumber;
    /**
     * 扩展参数
     * */
    private Map<String, Object> extParam;

    public Object getCurrentPkId() {
        return currentPkId;
    }

    public void setCurrentPkId(Object currentPkId) {
        this.currentPkId = currentPkId;
    }

    public String getTargetEntityName() {
        return targetEntityName;
    }

    public void setTargetEntityName(String targetEntityName) {
        this.targetEntityName = targetEntityName;
    }

    public List<Object> getTargetPkIdList() {
        return targetPkIdList;
    }

    public void setTargetPkIdList(List<Object> targetPkIdList) {
        this.targetPkIdList = targetPkIdList;
    }

    public String getTargetAttachmentPanel() {
        return targetAttachmentPanel;
    }

    public void setTargetAttachmentPanel(String targetAttachmentPanel) {
        this.targetAttachmentPanel = targetAttachmentPanel;
    }

    public String getPdfTemplateNumber() {
        return pdfTemplateNumber;
    }

    public void setPdfTemplateNumber(String pdfTemplateNumber) {
        this.pdfTemplateNumber = pdfTemplateNumber;
    }

    /**
     * Returns the stored map itself, not a copy, so edits made through it change this object's
     * parameters.
     */
    public Map<String, Object> getExtParam() {
        return extParam;
    }

    public void setExtParam(Map<String, Object> extParam) {
        this.extParam = extParam;
    }
}
