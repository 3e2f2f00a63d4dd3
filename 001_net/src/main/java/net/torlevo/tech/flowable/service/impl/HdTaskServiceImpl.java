/*
 * Starts process instances from modeler models and completes and lists their user tasks.
 * startProgress records the starter both as the engine's authenticated user and as the
 * workflow_startUserId process variable, which queryTaskByStartUser here and
 * HdInstanceServiceImpl.queryAllProgressInstanceByStartUserId filter on. Initial tasks assigned to
 * the placeholder $INITIATOR are handed to the starter right after the start.
 */
package net.torlevo.tech.flowable.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torlevo.tech.flowable.service.HdModelService;
import net.torlevo.tech.flowable.service.HdTaskService;
import net.torlevo.tech.msg.entity.HdMessageCode;
import net.torlevo.tech.utils.FlowableCommonUtils;

import org.apache.commons.lang3.StringUtils;
import org.flowable.common.engine.impl.identity.Authentication;
import org.flowable.engine.HistoryService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.repository.Deployment;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.task.api.Task;
import org.flowable.task.api.TaskQuery;
import org.flowable.ui.modeler.domain.Model;
import org.flowable.ui.modeler.serviceapi.ModelService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HdTaskServiceImpl implements HdTaskService {

    @Autowired
    private ModelService modelService;

    @Autowired
    private RepositoryService repositoryService;

    @Autowired
    private RuntimeService runtimeService;

    @Autowired
    private TaskService taskService;

    @Autowired
    private HdModelService hdModelService;

    @Autowired
    private HistoryService historyService;

    /**
     * Resolves the model through getModel with the given value, takes the newest deployment with
     * that model's key, and starts an instance by that deployment's definition key, which uses the
     * latest definition version of the key. The result carries form details for an initial task
     * the starter owns.
     */
    @Override
    public HdMessageCode startProgress(final String modelKey, final String user) {
        final Model processModel = modelService.getModel(modelKey);
        if (processModel == null) {
            return FlowableCommonUtils.errorResponse("流程不存在");
        }
        final List<Deployment> list = repositoryService.createDeploymentQuery().deploymentKey(processModel.getKey()).orderByDeploymenTime().desc().list();
        if (list == null || list.isEmpty()) {
            return FlowableCommonUtils.errorResponse("流程未部署");
        }
        final Deployment deployment = list.get(0);
        final ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery().deploymentId(deployment.getId()).singleResult();
        final Map<String, Object> variables = new HashMap<String, Object>(4);
        variables.put("workflow_startUserId", user);
        // The authenticated user is thread-bound and becomes the instance's start user; finally
        // clears it so it does not carry over to later work on the same thread.
        Authentication.setAuthenticatedUserId(user);
        final ProcessInstance processInstance;
        try {
            processInstance = runtimeService.startProcessInstanceByKey(processDefinition.getKey(), variables);
        } finally {
            Authentication.setAuthenticatedUserId(null);
        }
        final Map<String, Object> result = new HashMap<String, Object>(8);
        for (final Task task : taskService.createTaskQuery().processInstanceId(processInstance.getId()).list()) {
            // The local task object is updated too, so the ownership check below sees the new
            // assignee.
            if (StringUtils.equalsIgnoreCase(task.getAssignee(), "$INITIATOR")) {
                task.setAssignee(user);
                taskService.setAssignee(task.getId(), user);
            }
            final String formKey = task.getFormKey();
            // If several initial tasks qualify, each overwrites the same keys, so only the last
            // one remains in the result.
            if (StringUtils.isNotBlank(formKey) && StringUtils.equalsIgnoreCase(user, task.getAssignee())) {
                final Model model = hdModelService.getFormModelById(formKey);
                result.put("taskId", task.getId());
                result.put("processInstanceId", processInstance.getProcessInstanceId());
                result.put("formModel", model);
            }
        }
        return FlowableCommonUtils.commonResponse("1", "执行成功", result);
    }

    /**
     * Reads the task before completing it, since a completed task no longer appears in the runtime
     * query; its instance id then lists the tasks now open, an empty list once the instance has
     * ended.
     */
    @Override
    public HdMessageCode finishTaskById(final String taskId) {
        final Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
        taskService.complete(taskId);
        final List<Task> runningTasks = taskService.createTaskQuery()
                .processInstanceId(task.getProcessInstanceId())
                .list();
        return FlowableCommonUtils.commonResponse("1", "操作成功", runningTasks);
    }

    /**
     * Matches the workflow_startUserId process variable ignoring case, newest task first.
     */
    @Override
    public List<Task> queryTaskByStartUser(final String startUserId) {
        TaskQuery todoTaskQuery;
        todoTaskQuery = taskService.createTaskQuery()
                .processVariableValueEqualsIgnoreCase("workflow_startUserId", startUserId)
                .orderByTaskCreateTime().desc();
        return todoTaskQuery.list();
    }

    /**
     * Only tasks whose assignee is userId, newest first; tasks offered to candidates without an
     * assignee are not included.
     */
    @Override
    public List<Task> queryTodoTaskByAssignee(final String userId) {
        TaskQuery todoTaskQuery;
        todoTaskQuery = taskService.createTaskQuery()
                .taskAssignee(userId)
                .orderByTaskCreateTime().desc();
        return todoTaskQuery.list();
    }

}
