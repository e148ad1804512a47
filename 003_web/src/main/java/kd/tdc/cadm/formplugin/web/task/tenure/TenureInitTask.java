/*
 * One-time scheduled job that runs the tenure initialization service and then records, through the
 * cadm system parameter tenureinit, that it has run. Any later run is refused with an error.
 */
package kd.tdc.cadm.formplugin.web.task.tenure;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.taskService.TenureInitService;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;

/**
 * 任职经历，初始化任务
 *
 */
public class TenureInitTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(TenureInitTask.class);

    private static final TenureInitService TENURE_INIT_SERVICE = ServiceFactory.getService(TenureInitService.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        String systemKey = "tenureinit";
        Boolean hadInit = (Boolean)ExternalService.getSystemParam("cadm",systemKey);
        // A true flag stops the job with a KDException, so initialization does not run a second
        // time.
        if(hadInit){
            LOG.info("TenureInitTask had execute,can not execute again");
            String errorMessage = ResManager.loadKDString("已执行过任期初始化任务，不允许重复执行。", "TenureInitTask_0",
                    "tdc-cadm-formplugin", new Object[0]);
            throw new KDException(new ErrorCode("TenureInitError_0", errorMessage), new Object[0]);
        }
        TENURE_INIT_SERVICE.init();
        //更新系统参数
        Map<String, Object> params = Maps.newHashMap();
        params.put(systemKey, true);
        // The flag is written only after init returns, so if init throws, the flag stays unset and
        // the job can be run again.
        ExternalService.updateSystemParam("cadm", params);
    }

}
