// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form;

import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

/**
 * Stand-in only: opens a form or a list by id, as the host does when a user opens it, and returns
 * its view (with the form's plug-ins created and its opening events raised). For the example and
 * the tests.
 */
public final class FormRunner {
    /** The form id of the host's main page, a page with no plug-ins. */
    private static final String MAIN_PAGE = "bos_mainpage";

    private FormRunner() {
    }

    /** Opens a form with new data. */
    public static FormView openForm(String formId) {
        return openForm(formId, null, OperationStatus.ADDNEW, null);
    }

    /** Opens a form on the stored row with this primary key (status EDIT). */
    public static FormView openForm(String formId, Object pkId) {
        return openForm(formId, pkId, OperationStatus.EDIT, null);
    }

    /**
     * Opens a form with a primary key (null: new data), a status and custom parameters. The show
     * parameter is a {@link BaseShowParameter}, so the form's code may read it as a bill or a
     * base-data parameter.
     */
    public static FormView openForm(String formId, Object pkId, OperationStatus status, Map<String, Object> customParams) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setStatus(status == null ? (pkId == null ? OperationStatus.ADDNEW : OperationStatus.EDIT) : status);
        parameter.setCustomParams(customParams);
        return open(parameter);
    }

    /** Opens the list of a bill form. */
    public static ListView openList(String billFormId) {
        return openList(billFormId, null);
    }

    /** Opens the list of a bill form with custom parameters. */
    public static ListView openList(String billFormId, Map<String, Object> customParams) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        parameter.setCustomParams(customParams);
        return (ListView) open(parameter);
    }

    /**
     * Opens whatever the parameter describes (a {@link ListShowParameter} opens a list) inside a
     * main page, as the host shows every page, so the opened page has a parent view.
     */
    public static FormView open(FormShowParameter parameter) {
        FormShowParameter mainPage = new FormShowParameter();
        mainPage.setFormId(MAIN_PAGE);
        FormView main = FormView.open(mainPage, null);
        main.showForm(parameter);
        return main.getChildViews().get(0);
    }
}
