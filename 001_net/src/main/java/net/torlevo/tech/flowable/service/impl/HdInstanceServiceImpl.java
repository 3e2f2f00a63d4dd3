/*
 * Reads Flowable history and runtime data for process instances and turns it into view objects for
 * a UI: instance lists with their open tasks, a step-by-step trail for one instance, and a PNG
 * diagram with visited nodes highlighted. Instance lists start from historic process instances and
 * add the runtime tasks of each, so running and finished instances appear together. The trail and
 * the diagram both read historic activity instances ordered by start time. Instances are matched
 * to a start user either by the engine's recorded start user or by the workflow_startUserId
 * process variable that HdTaskServiceImpl.startProgress stores.
 */
package net.torlevo.tech.flowable.service.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import net.torlevo.tech.flowable.entity.HistoryInstanceVO;
import net.torlevo.tech.flowable.entity.TaskInstanceVO;
import net.torlevo.tech.flowable.service.HdInstanceService;
import net.torlevo.tech.utils.FlowableCommonUtils;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.engine.HistoryService;
import org.flowable.engine.ProcessEngine;
import org.flowable.engine.ProcessEngineConfiguration;
import org.flowable.engine.ProcessEngines;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.history.HistoricActivityInstance;
import org.flowable.engine.history.HistoricActivityInstanceQuery;
import org.flowable.engine.history.HistoricProcessInstance;
import org.flowable.engine.history.HistoricProcessInstanceQuery;
import org.flowable.engine.repository.Deployment;
import org.flowable.engine.repository.DeploymentQuery;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.image.ProcessDiagramGenerator;
import org.flowable.task.api.Task;
import org.flowable.task.api.TaskQuery;
import org.flowable.task.api.history.HistoricTaskInstance;
import org.flowable.task.api.history.HistoricTaskInstanceQuery;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HdInstanceServiceImpl implements HdInstanceService {

    @Autowired
    private HistoryService historyService;

    @Autowired
    private TaskService taskService;

    @Autowired
    private RepositoryService repositoryService;

    @Autowired
    private RuntimeService runtimeService;

    /**
     * Lists the historic instances whose definition key matches the definition in the newest
     * deployment with this deployment key, newest start first. Instances are filtered by
     * definition key rather than definition id, so instances started from older versions of the
     * same key are included too. Returns an empty list when nothing has been deployed under the
     * key.
     */
    @Override
    public List<HistoryInstanceVO> queryAllProgressInstanceByModelKey(final String key) {
        //取最新的一次部署
        final List<Deployment> deployments = repositoryService.createDeploymentQuery().deploymentKey(key).orderByDeploymentTime().desc().listPage(0, 1);
        if (deployments == null || deployments.isEmpty()) {
            return new ArrayList<>();
        }
        final Deployment deployment = deployments.get(0);
        // singleResult expects one process definition in the deployment; Flowable throws if the
        // query finds more than one.
        final ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery().deploymentId(deployment.getId()).singleResult();

        final HistoricProcessInstanceQuery instanceQuery = historyService.createHistoricProcessInstanceQuery()
                .processDefinitionKey(processDefinition.getKey()).orderByProcessInstanceStartTime().desc();
        // One task query serves the whole loop; each processInstanceId call replaces the previous
        // filter, so every iteration sees only that instance's open tasks.
        final TaskQuery taskQuery = taskService.createTaskQuery();

        final List<HistoricProcessInstance> list = instanceQuery.list();
        final List<HistoryInstanceVO> result = new ArrayList<HistoryInstanceVO>(10);
        for (final HistoricProcessInstance historicProcessInstance : list) {
            final List<Task> tasks = taskQuery.processInstanceId(historicProcessInstance.getId()).list();

            final HistoryInstanceVO vo = new HistoryInstanceVO();
            vo.setInstance(historicProcessInstance);
            final String startUserId = historicProcessInstance.getStartUserId();
            vo.setStartUserId(startUserId);
            String currentTaskName = "";
            String currentAssignee = "";
            // Finished instances have no runtime tasks, so their current task name and assignee
            // stay unset. With several open tasks, names and assignees are comma-joined in the
            // same order and the trailing comma is cut off; for example tasks Approve (assignee
            // u1) and Review (no assignee) give names "Approve,Review" and assignees "u1,,"
            // trimmed to "u1,".
            if (tasks != null && !tasks.isEmpty()) {
                for (final Task task : tasks) {
                    currentTaskName += task.getName() + ",";
                    currentAssignee += StringUtils.defaultString(task.getAssignee()) + ",";
                }
                currentTaskName = StringUtils.substring(currentTaskName, 0, currentTaskName.length() - 1);
                currentAssignee = StringUtils.substring(currentAssignee, 0, currentAssignee.length() - 1);

                vo.setCurrentTaskName(currentTaskName);
                vo.setCurrentAssignee(currentAssignee);
            }
            // The joined assignee equals the placeholder only when it is the sole entry, so an
            // instance with several open tasks never takes this branch.
            if (StringUtils.isNotBlank(vo.getCurrentAssignee()) && StringUtils.equals(vo.getCurrentAssignee(), "$INITIATOR")) {
                vo.setCurrentAssigneeName(vo.getStartUserName());
            }
            // Times are formatted only when present; a running instance has no end time, so its
            // end field stays unset.
            if (historicProcessInstance.getStartTime() != null) {
                vo.setInstanceStartTime(FlowableCommonUtils.FORMATTER_L.format(historicProcessInstance.getStartTime()));
            }
            if (historicProcessInstance.getEndTime() != null) {
                vo.setInstanceEndTime(FlowableCommonUtils.FORMATTER_L.format(historicProcessInstance.getEndTime()));
            }
            result.add(vo);
        }
        return result;
    }

    /**
     * Builds the chronological trail of one instance from its historic activities: the start
     * event, each user task and the end event become one row each, and other activity types are
     * dropped. Returns an empty list when no historic instance has this id.
     */
    @Override
    public List<TaskInstanceVO> queryTasksByInstanceId(final String instanceId) {
        final List<TaskInstanceVO> result = new ArrayList<TaskInstanceVO>(10);
        final List<HistoricActivityInstance> historicActivityInstances = historyService.createHistoricActivityInstanceQuery().processInstanceId(instanceId).orderByHistoricActivityInstanceStartTime().asc().list();
        // Reused across the loop; each taskId call replaces the previous filter.
        final HistoricTaskInstanceQuery historicTaskInstanceQuery = historyService.createHistoricTaskInstanceQuery();
        final HistoricProcessInstanceQuery instanceQuery = historyService.createHistoricProcessInstanceQuery().processInstanceId(instanceId);
        final List<HistoricProcessInstance> processInstances = instanceQuery.list();
        if (processInstances == null || processInstances.isEmpty()) {
            return new ArrayList<TaskInstanceVO>();
        }
        // The start event row and any task assigned to the placeholder are resolved to this
        // engine-recorded start user.
        final String startUserId = processInstances.get(0).getStartUserId();
        for (final HistoricActivityInstance historicActivityInstance : historicActivityInstances) {
            final TaskInstanceVO taskInstanceVO = new TaskInstanceVO();
            if (StringUtils.equals("startEvent", historicActivityInstance.getActivityType())) {
                taskInstanceVO.setTaskName("启动");
                taskInstanceVO.setStartTime(FlowableCommonUtils.FORMATTER_L.format(historicActivityInstance.getStartTime()));
                taskInstanceVO.setEndTime(FlowableCommonUtils.FORMATTER_L.format(historicActivityInstance.getEndTime()));
                taskInstanceVO.setAssignee(startUserId);
                result.add(taskInstanceVO);
            } else if (StringUtils.equals("endEvent", historicActivityInstance.getActivityType())) {
                taskInstanceVO.setTaskName("结束");
                taskInstanceVO.setStartTime(FlowableCommonUtils.FORMATTER_L.format(historicActivityInstance.getStartTime()));
                taskInstanceVO.setEndTime(FlowableCommonUtils.FORMATTER_L.format(historicActivityInstance.getEndTime()));
                result.add(taskInstanceVO);
            } else {
                if (StringUtils.isBlank(historicActivityInstance.getTaskId())) {//非任务节点
                    continue;
                }
                // Activities without a historic task record are skipped as well; only the first
                // matching record is used.
                final List<HistoricTaskInstance> list = historicTaskInstanceQuery.taskId(historicActivityInstance.getTaskId()).list();
                if (list == null || list.isEmpty()) {
                    continue;
                }
                final HistoricTaskInstance historicTaskInstance = list.get(0);
                taskInstanceVO.setTaskName(historicTaskInstance.getName());
                taskInstanceVO.setFormKey(historicTaskInstance.getFormKey());
                taskInstanceVO.setStartTime(FlowableCommonUtils.FORMATTER_L.format(historicActivityInstance.getStartTime()));
                // A task still waiting has no end time, so its end field becomes an empty string
                // instead of a formatted date.
                taskInstanceVO.setEndTime((historicActivityInstance.getEndTime() == null ? "" : FlowableCommonUtils.FORMATTER_L
                        .format(historicActivityInstance.getEndTime())));
                // The placeholder is compared case-sensitively here, while
                // HdTaskServiceImpl.startProgress compares it ignoring case.
                if (StringUtils.equals("$INITIATOR", historicTaskInstance.getAssignee())) {
                    taskInstanceVO.setAssignee(startUserId);
                } else {
                    taskInstanceVO.setAssignee(historicTaskInstance.getAssignee());
                }
                taskInstanceVO.setTaskId(historicActivityInstance.getTaskId());
                result.add(taskInstanceVO);
            }
        }
        return result;
    }

    /**
     * Streams a PNG of the instance's process diagram into the response, highlighting each
     * activity the instance has passed through; the definition id comes from history for finished
     * instances and from the runtime otherwise.
     */
    @Override
    public void genProcessDiagram(final HttpServletResponse httpServletResponse, final String processId) {
        //流程定义ID
        String processDefinitionId = "";
        //如果流程已经结束，则从历史流程实例中取流程定义ID
        if (this.isFinished(processId)) {
            final HistoricProcessInstance pi = historyService.createHistoricProcessInstanceQuery()
                    .processInstanceId(processId).singleResult();
            processDefinitionId = pi.getProcessDefinitionId();
        } else
        //如果流程没有结束，则从运行中的流程实例中取
        {
            final ProcessInstance pi = runtimeService.createProcessInstanceQuery()
                    .processInstanceId(processId).singleResult();
            processDefinitionId = pi.getProcessDefinitionId();
        }

        //获得已经过的节点
        final List<String> highLightedActivities = new ArrayList<>();
        // Historic activities include ones that have started but not ended, so the current node is
        // highlighted too; an activity visited more than once adds its id repeatedly.
        final List<HistoricActivityInstance> highLightedActivityList = historyService
                .createHistoricActivityInstanceQuery().processInstanceId(processId).orderByHistoricActivityInstanceStartTime().asc().list();

        for (final HistoricActivityInstance tempActivity : highLightedActivityList) {
            final String activityId = tempActivity.getActivityId();
            highLightedActivities.add(activityId);
        }

        //高亮的流程线
        final List<String> flows = new ArrayList<>();
        //设置中文字体
        final BpmnModel bpmnModel = repositoryService.getBpmnModel(processDefinitionId);
        // The diagram generator comes from the default engine registered with ProcessEngines, not
        // from the injected services.
        final ProcessEngine processEngine = ProcessEngines.getDefaultProcessEngine();
        final ProcessEngineConfiguration engconf = processEngine.getProcessEngineConfiguration();
        final ProcessDiagramGenerator diagramGenerator = engconf.getProcessDiagramGenerator();
        // Renders at scale 1.0 with one font for activities, labels and annotations; the empty
        // flows list means no sequence flow is highlighted.
        final InputStream in = diagramGenerator.generateDiagram(bpmnModel, "png", highLightedActivities, flows, "宋体", "宋体", "宋体", engconf.getClassLoader(), 1.0, true);
        ServletOutputStream stream = null;
        // Copies the image in 1024-byte chunks until read returns -1. An IOException is printed
        // and not rethrown, and both streams are closed quietly in finally either way.
        final byte[] buf = new byte[1024];
        int length = 0;
        try {
            stream = httpServletResponse.getOutputStream();
            while ((length = in.read(buf)) != -1) {
                stream.write(buf, 0, length);
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(stream);
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Shapes results like queryAllProgressInstanceByModelKey, but selects instances across all
     * definitions by the workflow_startUserId process variable, compared ignoring case. The view
     * object's startUserId still comes from the engine's recorded start user.
     */
    @Override
    public List<HistoryInstanceVO> queryAllProgressInstanceByStartUserId(final String startUserId) {
        final HistoricProcessInstanceQuery historicProcessInstanceQuery = historyService.createHistoricProcessInstanceQuery().variableValueEqualsIgnoreCase("workflow_startUserId", startUserId)
                .orderByProcessInstanceStartTime().desc();
        final List<HistoricProcessInstance> list = historicProcessInstanceQuery.list();
        // Shared task query; each iteration's processInstanceId call replaces the filter.
        final TaskQuery taskQuery = taskService.createTaskQuery();
        final List<HistoryInstanceVO> result = new ArrayList<HistoryInstanceVO>(10);
        for (final HistoricProcessInstance historicProcessInstance : list) {
            final List<Task> tasks = taskQuery.processInstanceId(historicProcessInstance.getId()).list();

            final HistoryInstanceVO vo = new HistoryInstanceVO();
            vo.setInstance(historicProcessInstance);
            final String userId = historicProcessInstance.getStartUserId();
            vo.setStartUserId(userId);
            String currentTaskName = "";
            String currentAssignee = "";
            if (tasks != null && !tasks.isEmpty()) {
                for (final Task task : tasks) {
                    currentTaskName += task.getName() + ",";
                    currentAssignee += StringUtils.defaultString(task.getAssignee()) + ",";
                }
                currentTaskName = StringUtils.substring(currentTaskName, 0, currentTaskName.length() - 1);
                currentAssignee = StringUtils.substring(currentAssignee, 0, currentAssignee.length() - 1);

                vo.setCurrentTaskName(currentTaskName);
                vo.setCurrentAssignee(currentAssignee);
            }
            if (StringUtils.isNotBlank(vo.getCurrentAssignee()) && StringUtils.equals(vo.getCurrentAssignee(), "$INITIATOR")) {
                vo.setCurrentAssigneeName(vo.getStartUserName());
            }
            if (historicProcessInstance.getStartTime() != null) {
                vo.setInstanceStartTime(FlowableCommonUtils.FORMATTER_L.format(historicProcessInstance.getStartTime()));
            }
            if (historicProcessInstance.getEndTime() != null) {
                vo.setInstanceEndTime(FlowableCommonUtils.FORMATTER_L.format(historicProcessInstance.getEndTime()));
            }
            result.add(vo);
        }
        return result;
    }

    /**
     * True only when a finished historic instance has this id; a running or unknown id gives
     * false, which sends genProcessDiagram to the runtime query.
     */
    public boolean isFinished(final String processInstanceId) {
        return historyService.createHistoricProcessInstanceQuery().finished()
                .processInstanceId(processInstanceId).count() > 0;
    }

}
