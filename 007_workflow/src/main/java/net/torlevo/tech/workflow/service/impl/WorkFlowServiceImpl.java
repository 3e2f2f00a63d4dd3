/*
 * Runs Flowable workflow instances for the current user. It starts a process and completes its
 * first task, lists open, all and finished tasks as paged grids, completes tasks or sends them
 * back to an earlier step, traces an instance's history, and streams a highlighted PNG diagram.
 * Starting a process stores the starter, business id, comment and organisation as process
 * variables under the workflow_ keys below, and the list, trace and lookup methods read those
 * variables back. completeAndJump and jumpToTaskDefKey both go through jump. The current user is
 * read from HdUtils on each call.
 */
package net.torlevo.tech.workflow.service.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.Transactional;

import net.torlevo.tech.base.bean.HdQuery;
import net.torlevo.tech.base.bean.HdRunTimeException;
import net.torlevo.tech.springboot.core.HdGrid;
import net.torlevo.tech.util.HdUtils;
import net.torlevo.tech.workflow.entity.ProcDefineBean;
import net.torlevo.tech.workflow.entity.TaskBean;
import net.torlevo.tech.workflow.service.WorkFlowDefineService;
import net.torlevo.tech.workflow.service.WorkFlowService;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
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
import org.flowable.engine.impl.persistence.entity.CommentEntity;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.engine.task.Comment;
import org.flowable.image.ProcessDiagramGenerator;
import org.flowable.task.api.Task;
import org.flowable.task.api.TaskQuery;
import org.flowable.task.api.history.HistoricTaskInstance;
import org.flowable.task.api.history.HistoricTaskInstanceQuery;
import org.flowable.variable.api.history.HistoricVariableInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WorkFlowServiceImpl implements WorkFlowService {
    private static Logger LOG = Logger.getLogger(WorkFlowServiceImpl.class);
    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private HistoryService historyService;
    @Autowired
    private RepositoryService repositoryService;
    @Autowired
    private WorkFlowDefineService workFlowDefineService;


    /**
     * Process-variable names shared across this class. taskShow, taskHistoryShow and allTask all
     * search on START_COMMENT, so the start comment doubles as the search text for a whole
     * instance.
     */
    public static final String START_USERID = "workflow_startUserId";
    public static final String START_BUSIID = "workflow_busiId";
    public static final String START_COMMENT = "workflow_comment";
    public static final String START_ORGNID = "workflow_orgnid";
    public static final String COMMIT_USERID = "workflow_commitUserId";


    /**
     * 开始流程
     *
     * @param procKey
     * @param busiId
     * @param comment
     * @param variables
     */
    @Override
    @Transactional
    public String taskStart(String procKey, String busiId, String comment, Map<String, Object> variables) {
        // A null map is replaced so callers may pass none; otherwise the caller's own map receives
        // the four workflow_ entries.
        if (variables == null) {
            variables = new HashMap<>();
        }
        // 记录第一个节点审批意见、提交人、业务变量
        variables.put(START_COMMENT, comment);
        variables.put(START_USERID, HdUtils.getCurUser().getUserId());
        variables.put(START_BUSIID, busiId);
        variables.put(START_ORGNID, HdUtils.getCurUser().getOrgnId());
        // Starting by key uses the latest deployed definition for that key, and the variables
        // become process-level variables of the new instance.
        ProcessInstance processInstance = runtimeService.startProcessInstanceByKey(
                procKey, variables);
        // 开始流程后需要直接完成第一个节点
        Task task = taskService.createTaskQuery().processInstanceId(
                processInstance.getId()).singleResult();
        // This relies on the process opening with exactly one user task. complete claims that task
        // for the current user, so the starter is also recorded as the one who handled step one,
        // and the comment is stored a second time as a task comment.
        complete(task.getId(), processInstance.getId(), comment, null);
        // The instance id returned here is the procInsId that complete, completeAndJump,
        // findHisFlow and genProcessDiagram expect.
        return processInstance.getId();
    }


    /**
     * Pages the active tasks that are assigned to or claimable by the current user, or offered to
     * any of the user's roles as candidate groups, newest first.
     */
    @Override
    public HdGrid taskShow(HdQuery query) {
        HdGrid result = new HdGrid();
        // 构造查询条件
        TaskQuery todoTaskQuery = taskService.createTaskQuery()
                .or()
                .taskCandidateOrAssigned(HdUtils.getCurUserId())
                .taskCandidateGroupIn(HdUtils.getCurUser().getRoleIdLs())
                .endOr()
                .active()
                .includeProcessVariables()
                .orderByTaskCreateTime()
                .desc();
        // 添加过滤条件
        if (HdUtils.strNotNull(query.getStr("anyQuery"))) {
            // The search text is wrapped in % so it matches anywhere in the start comment; for
            // example, "leave" matches "annual leave request".
            todoTaskQuery.processVariableValueLike(START_COMMENT,
                    "%" + query.getStr("anyQuery") + "%");
        }
        // Page is 1-based: page 1 with 10 rows reads offset 0, and page 3 reads offset 20 for 10
        // rows.
        List<Task> taskLs = todoTaskQuery
                .listPage((query.getPage() - 1) * query.getRows(), query.getRows());
        List<TaskBean> beanLs = initTask(taskLs);
        result.setRows(beanLs);
        // count reuses the same filters but ignores paging, so total is the full number of
        // matches.
        result.setTotal(todoTaskQuery.count());
        return result;
    }


    /**
     * Pages the finished tasks whose assignee is the current user, most recently ended first, with
     * optional definition-key, completion-date and comment filters.
     */
    @Override
    public HdGrid taskHistoryShow(HdQuery query) {
        HdGrid result = new HdGrid();
        // 构造查询条件
        HistoricTaskInstanceQuery histTaskQuery = historyService.createHistoricTaskInstanceQuery()
                .taskAssignee(HdUtils.getCurUserId())
                .finished()
                .includeProcessVariables()
                .orderByHistoricTaskInstanceEndTime()
                .desc();

        // 添加过滤条件
        if (StringUtils.isNotBlank(query.getStr("procDefKey"))) {
            histTaskQuery.processDefinitionKey(query.getStr("procDefKey"));
        }
        // beginDate and endDate bound the task completion time, not the creation time, and each
        // bound is applied only when present.
        if (query.getTime("beginDate") != null) {
            histTaskQuery.taskCompletedAfter(query.getTime("beginDate"));
        }
        if (query.getTime("endDate") != null) {
            histTaskQuery.taskCompletedBefore(query.getTime("endDate"));
        }
        if (HdUtils.strNotNull(query.getStr("anyQuery"))) {
            histTaskQuery.processVariableValueLike(START_COMMENT,
                    "%" + query.getStr("anyQuery") + "%");
        }
        // The total is counted before paging, on the same filtered query.
        result.setTotal(histTaskQuery.count());
        List<HistoricTaskInstance> histList = histTaskQuery
                .listPage((query.getPage() - 1) * query.getRows(), query.getRows());
        List<TaskBean> beanLs = new ArrayList<>();
        // The definition is fetched once per row, so a page of 10 tasks makes 10 repository
        // lookups.
        for (HistoricTaskInstance histTask : histList) {
            TaskBean e = new TaskBean<>();
            e.setTaskId(histTask.getId());
            e.setTaskDefKey(histTask.getTaskDefinitionKey());
            e.setTaskName(histTask.getName());
            e.setAssignee(histTask.getAssignee());
            e.setCreateTime(histTask.getCreateTime());
            e.setExecutionId(histTask.getExecutionId());
            e.setHisTaskEndTime(histTask.getEndTime());
            // fromTime and createTime both hold the creation time, and endTime and hisTaskEndTime
            // both hold the end time.
            e.setFromTime(histTask.getCreateTime());
            e.setEndTime(histTask.getEndTime());
            // 提取表单key
            e.setFormKey(ProcDefineBean.findFormKey(
                    histTask.getProcessDefinitionId(), histTask.getTaskDefinitionKey())
            );
            // 提取变量
            Map<String, Object> varMap = histTask.getProcessVariables();
            // String concatenation turns a missing variable into the text "null" rather than a
            // null value.
            e.setComment(varMap.get(START_COMMENT) + "");
            e.setCreateUserName(HdUtils.getPerName(varMap.get(START_USERID) + ""));
            ProcessDefinition pd = repositoryService.getProcessDefinition(histTask.getProcessDefinitionId());
            e.setProcDefId(pd.getId());
            e.setProcDefname(pd.getName());
            e.setProcDefKey(pd.getKey());
            e.setProcDefversion(pd.getVersion());
            e.setProcInsId(histTask.getProcessInstanceId());
            e.setHisProcInsId(histTask.getProcessInstanceId());
            e.setStatus("finish");
            beanLs.add(e);
        }
        result.setRows(beanLs);
        return result;
    }


    /**
     * Same paging and comment filter as taskShow, but with no user, role or active restriction, so
     * suspended tasks and tasks of all users are included.
     */
    @Override
    public HdGrid allTask(HdQuery query) {
        HdGrid result = new HdGrid();
        // 构造查询条件
        TaskQuery todoTaskQuery = taskService.createTaskQuery()
                .includeProcessVariables()
                .orderByTaskCreateTime()
                .desc();
        // 添加过滤条件
        if (HdUtils.strNotNull(query.getStr("anyQuery"))) {
            todoTaskQuery.processVariableValueLike(START_COMMENT,
                    "%" + query.getStr("anyQuery") + "%");
        }
        List<Task> taskLs = todoTaskQuery
                .listPage((query.getPage() - 1) * query.getRows(), query.getRows());
        List<TaskBean> beanLs = initTask(taskLs);
        result.setRows(beanLs);
        result.setTotal(todoTaskQuery.count());
        return result;
    }

    /**
     * 初始化task对象
     *
     * @param taskLs
     * @return
     */
    private List<TaskBean> initTask(List<Task> taskLs) {
        // Maps runtime tasks to TaskBeans for taskShow and allTask, with one repository lookup per
        // task to fill in the definition fields.
        List<TaskBean> result = new ArrayList<>();
        for (Task task : taskLs) {
            TaskBean e = new TaskBean<>();
            // 提取任务属性
            e.setTaskId(task.getId());
            e.setTaskDefKey(task.getTaskDefinitionKey());
            e.setTaskName(task.getName());
            e.setAssignee(task.getAssignee());
            e.setCreateTime(task.getCreateTime());
            e.setExecutionId(task.getExecutionId());
            // 提取表单key
            // 从流程定义模型中获取formKey
            e.setFormKey(ProcDefineBean.findFormKey(
                    task.getProcessDefinitionId(), task.getTaskDefinitionKey()));
            // The form key defined on the process model takes priority; the task's own form key is
            // used only when the model gives a blank one.
            if (HdUtils.strIsNull(e.getFormKey())) {
                e.setFormKey(task.getFormKey());
            }
            // 提取开始时间
            e.setFromTime(task.getCreateTime());
            // 提取变量
            Map<String, Object> varMap = task.getProcessVariables();
            e.setComment(varMap.get(START_COMMENT) + "");
            e.setCreateUserName(HdUtils.getPerName(varMap.get(START_USERID) + ""));
            // 提取状态
            if (task.getClaimTime() == null && task.getAssignee() == null) {
                e.setStatus("todo");
            } else {
                e.setStatus("claim");
            }
            // The flag is "1" for tasks of instances stopped by suspendProcessInstanceById, and
            // "0" otherwise.
            if (task.isSuspended()) {
                e.setSuspendFlg("1");
            } else {
                e.setSuspendFlg("0");
            }
            ProcessDefinition pd = repositoryService.getProcessDefinition(task.getProcessDefinitionId());
            e.setProcDefId(pd.getId());
            e.setProcDefname(pd.getName());
            e.setProcDefKey(pd.getKey());
            e.setProcDefversion(pd.getVersion());
            e.setProcInsId(task.getProcessInstanceId());
            result.add(e);
        }
        return result;
    }


    /**
     * Claiming first makes the current user the assignee; Flowable rejects the claim if another
     * user already holds the task.
     */
    @Override
    @Transactional
    public void complete(String taskId, String procInsId, String comment, Map<String, Object> variables) {
        // 先签收
        taskService.claim(taskId, HdUtils.getCurUserId());
        // 再完成任务
        if (variables == null) {
            variables = new HashMap<>();
        }
        // The true flag passed to complete below stores these variables in the task's local scope
        // rather than on the process instance.
        variables.put(COMMIT_USERID, HdUtils.getCurUserId());
        // 设置意见
        taskService.addComment(taskId, procInsId, comment);
        taskService.complete(taskId, variables, true);
    }


    @Override
    @Transactional
    public void completeAndJump(String taskId, String procInsId, String comment, String targetTaskDefKey, boolean toHisUser) {
        // The task must still be active, because it is looked up in the runtime task query.
        Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
        // A null target means "go back one step", which findLastTaskKey resolves from the
        // finished-task history.
        if (targetTaskDefKey == null) {// 未设置跳转节点，自动跳转到上一环节
            targetTaskDefKey = findLastTaskKey(procInsId, task.getTaskDefinitionKey());
        }

        // 先签收
        task.setAssignee(HdUtils.getCurUserId());
        taskService.addComment(taskId, procInsId, comment);
        taskService.saveTask(task);
        // In this branch the revived step goes back to the person who handled it before, instead
        // of its usual candidates.
        if (toHisUser) {// 跳转到曾经办理过的环节就意味着要指定办理人
            // 查出办理人
            HistoricTaskInstanceQuery histTaskQuery = historyService.createHistoricTaskInstanceQuery()
                    .processInstanceId(procInsId)
                    .taskDefinitionKey(targetTaskDefKey)
                    .finished()
                    .includeProcessVariables()
                    .orderByHistoricTaskInstanceEndTime()
                    .asc();
            List<HistoricTaskInstance> hisLs = histTaskQuery.list();
            if (hisLs.size() == 0) {
                throw new HdRunTimeException("无可回退节点");
            }
            // The history is sorted by end time ascending, so this is the first user who ever
            // finished the target step.
            String targetUserId = hisLs.get(0).getAssignee();
            // 跳转
            jump(procInsId, targetTaskDefKey);
            // 指派环节办理人
            List<Task> tasks = taskService.createTaskQuery()
                    .processInstanceId(procInsId)
                    .taskDefinitionKey(targetTaskDefKey)
                    .list();
            // After the jump the target step has a fresh task, and the first match is the one
            // handed to the earlier user.
            String newTaskId = tasks.get(0).getId();
            taskService.claim(newTaskId, targetUserId);
        } else {
            jump(procInsId, targetTaskDefKey);
        }
    }


    /**
     * 查找上一个任务的环节标识
     *
     * @param procInsId
     * @param targetTaskDefKey 得到key的上一个节点
     * @return
     */
    private String findLastTaskKey(String procInsId, String targetTaskDefKey) {
        // Walks the instance's finished tasks in end-time order. For [A, B, C], target B returns
        // A, target A throws, and a target that is absent, such as D, returns the last entry C.
        // With repeated visits the first match wins: in [A, B, A, B], target B returns A. An empty
        // history returns null.
        HistoricTaskInstanceQuery histTaskQuery = historyService.createHistoricTaskInstanceQuery()
                .processInstanceId(procInsId)
                .finished()
                .includeProcessVariables()
                .orderByHistoricTaskInstanceEndTime()
                .asc();
        List<HistoricTaskInstance> hisLs = histTaskQuery.list();
        // 遍历历史环节，找出上一个
        for (int i = 0; i < hisLs.size(); i++) {
            HistoricTaskInstance one = hisLs.get(i);
            if (one.getTaskDefinitionKey().equals(targetTaskDefKey)) {
                if (i == 0) {
                    throw new HdRunTimeException("无可回退节点");
                }
                return hisLs.get(i - 1).getTaskDefinitionKey();
            } else if (i == hisLs.size() - 1) {
                return hisLs.get(i).getTaskDefinitionKey();
            }
        }
        return null;
    }


    @Override
    @Transactional
    public void jump(String procInsId, String targetTaskDefKey) {
        // Collects the keys of all current tasks of the instance so they can be moved together.
        List<Task> tasks = taskService.createTaskQuery()
                .processInstanceId(procInsId)
                .list();
        List<String> currTaskKeys = new ArrayList<>();
        tasks.forEach(t -> currTaskKeys.add(t.getTaskDefinitionKey()));
        // Every current activity is moved onto the single target, so parallel branches collapse
        // into one task at the target step.
        runtimeService.createChangeActivityStateBuilder()
                .processInstanceId(procInsId)
                .moveActivityIdsToSingleActivityId(currTaskKeys, targetTaskDefKey)
                .changeState();
    }


    /**
     * 流程图跟踪
     *
     * @param query：procInsId:流程id
     * @return
     */
    @Override
    public List<TaskBean> findHisFlow(HdQuery query) {
        // Builds the timeline shown for an instance, ordered by activity start time.
        String procInsId = query.getStr("procInsId");
        List<TaskBean> actList = new ArrayList<>();

        List<HistoricActivityInstance> list = historyService.createHistoricActivityInstanceQuery()
                .processInstanceId(procInsId)
                .orderByHistoricActivityInstanceStartTime().asc().list();
        boolean start = false;
        // Gives each distinct activity id a number in first-seen order (start 0, first task 1, and
        // so on); repeat visits keep their first number.
        Map<String, Integer> actMap = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            HistoricActivityInstance histIns = list.get(i);

            // 只显示开始节点和结束节点，并且执行人不为空的任务
            if (StringUtils.isNotBlank(histIns.getAssignee())
                    || "startEvent".equals(histIns.getActivityType())
                    || "endEvent".equals(histIns.getActivityType())) {
                // 给节点增加一个序号
                Integer actNum = actMap.get(histIns.getActivityId());
                if (actNum == null) {
                    actMap.put(histIns.getActivityId(), actMap.size());
                }
                TaskBean e = new TaskBean<>();
                if ("startEvent".equals(histIns.getActivityType())) {
                    e.setTaskName("启动");
                } else if ("endEvent".equals(histIns.getActivityType())) {
                    e.setTaskName("结束");
                } else {
                    e.setTaskName(histIns.getActivityName());
                }
                e.setCreateTime(histIns.getStartTime());
                e.setEndTime(histIns.getEndTime());

                // 获取流程发起人名称
                if ("startEvent".equals(histIns.getActivityType())) {
                    // The starter is taken from the START_USERID process variable, so the start
                    // row shows the person recorded by taskStart.
                    List<HistoricProcessInstance> il = historyService.createHistoricProcessInstanceQuery()
                            .processInstanceId(procInsId).includeProcessVariables().orderByProcessInstanceStartTime().asc().list();
                    if (il.size() > 0) {
                        String startUserId = (String) il.get(0).getProcessVariables().get(START_USERID);
                        if (StringUtils.isNotBlank(startUserId)) {
                            String userName = HdUtils.getPerName(startUserId);
                            if (userName != null) {
                                e.setAssignee(startUserId);
                                e.setAssigneeName(userName);
                            }
                        }
                    }
                }
                // 获取任务执行人名称
                if (StringUtils.isNotEmpty(histIns.getAssignee())) {
                    String userName = HdUtils.getPerName(histIns.getAssignee());
                    if (userName != null) {
                        e.setAssignee(histIns.getAssignee());
                        e.setAssigneeName(userName);
                    }
                }
                // 获取意见评论内容
                if (StringUtils.isNotBlank(histIns.getTaskId())) {
                    // Only the first comment returned is shown; the cast to CommentEntity is used
                    // to read its full message.
                    List<Comment> commentList = taskService.getTaskComments(histIns.getTaskId());
                    if (commentList.size() > 0) {
                        CommentEntity commentEntity = (CommentEntity) commentList.get(0);
                        e.setComment(commentEntity.getMessage());
                    }
                }
                actList.add(e);
            }
        }
        return actList;
    }

    /**
     * 根据流程实例id，得到业务主键
     *
     * @param procInsId
     * @return
     */
    @Override
    public String findBusiPkId(String procInsId) {
        // The business key is the START_BUSIID variable written by taskStart; concatenation
        // returns the text "null" when the stored value is null.
        HistoricVariableInstance instance = historyService
                .createHistoricVariableInstanceQuery()
                .processInstanceId(procInsId)
                .variableName(START_BUSIID)
                .singleResult();
        return instance.getValue() + "";
    }

    /**
     * 判断流程是否结束
     *
     * @param processInstanceId
     * @return
     */
    public boolean isFinished(String processInstanceId) {
        // True only when a finished historic instance exists, so an unknown id counts as not
        // finished.
        return historyService
                .createHistoricProcessInstanceQuery()
                .finished()
                .processInstanceId(processInstanceId)
                .count() > 0;
    }

    @Override
    public void suspendProcessInstanceById(String procInsId) {
        // Tasks of a suspended instance then show suspendFlg "1" in the task lists.
        runtimeService.suspendProcessInstanceById(procInsId);
    }

    /**
     * 激活流程
     *
     * @param procInsId
     */
    @Override
    public void activateProcessInstanceById(String procInsId) {
        runtimeService.activateProcessInstanceById(procInsId);
    }

    @Override
    public void assignUser(String taskId, String userId) {
        // Sets the assignee without the already-claimed check that claim performs, so it can
        // reassign a held task.
        taskService.setAssignee(taskId, userId);
    }

    @Override
    public void jumpToTaskDefKey(String procInsId, String taskDefKey) {
        // Moves the instance like jump but adds no comment and claims nothing.
        jump(procInsId, taskDefKey);
    }

    /**
     * Finished instances only exist in history, so the definition id is read from there; running
     * ones are read from the runtime query.
     */
    @Override
    public void genProcessDiagram(HttpServletResponse httpServletResponse, String processId) {
        String processDefinitionId = "";
        //1.获取流程定义id
        if (isFinished(processId)) { // 如果流程已经结束，则从历史流程实例中获取
            HistoricProcessInstance pi = historyService.createHistoricProcessInstanceQuery()
                    .processInstanceId(processId).singleResult();
            processDefinitionId = pi.getProcessDefinitionId();
        } else {// 如果流程没有结束，则从运行中的流程实例获取
            ProcessInstance pi = runtimeService.createProcessInstanceQuery().processInstanceId(processId).singleResult();
            processDefinitionId = pi.getProcessDefinitionId();
        }
        //2.获取已经流转的节点
        List<String> highLightedActivities = new ArrayList<String>();
        // Every visited activity is highlighted, including events and gateways, and a repeat visit
        // adds its id again.
        List<HistoricActivityInstance> highLightedActivityList = historyService.createHistoricActivityInstanceQuery()
                .processInstanceId(processId)
                .orderByHistoricActivityInstanceStartTime().asc().list();
        // 高亮环节id集合
        for (HistoricActivityInstance tempActivity : highLightedActivityList) {
            highLightedActivities.add(tempActivity.getActivityId());
        }
        // The list is left empty, so no sequence flows are highlighted.
        List<String> flows = new ArrayList<String>();    // 高亮线路id集合
        BpmnModel bpmnModel = repositoryService.getBpmnModel(processDefinitionId);
        // The diagram generator comes from the default engine's configuration rather than from the
        // injected services.
        ProcessEngine processEngine = ProcessEngines.getDefaultProcessEngine();
        ProcessEngineConfiguration engconf = processEngine.getProcessEngineConfiguration();
        ProcessDiagramGenerator diagramGenerator = engconf.getProcessDiagramGenerator();


        // Draws the model as PNG with every visited activity highlighted, using the given font for
        // labels at a scale of 1.0.
        InputStream in = diagramGenerator.generateDiagram(bpmnModel, "png", highLightedActivities, flows, "宋体", "宋体", "宋体", engconf.getClassLoader(), 1.0, true);
        ServletOutputStream stream = null;
        byte[] buf = new byte[1024];
        int length = 0;
        try {
            stream = httpServletResponse.getOutputStream();
            // Copies the image to the response in 1024-byte chunks until read returns -1.
            while ((length = in.read(buf)) != -1) {
                stream.write(buf, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both the response stream and the image stream are closed whether or not the copy
            // succeeded.
            IOUtils.closeQuietly(stream);
            IOUtils.closeQuietly(in);
        }
    }
}
