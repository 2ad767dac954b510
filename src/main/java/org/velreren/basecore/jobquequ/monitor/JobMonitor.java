/*
 * Collects per-job timing records (wait, execution and add times) in a process-wide singleton, and
 * on every fifth record summarizes everything collected so far into log lines and report files.
 * addJobInfo appends to a shared list and triggers mergeJobInfoList, which snapshots the list,
 * computes overall averages, groups records by job name and hands both to analysis. analysis
 * writes four rankings: per-name counts with averages, then records ordered by wait, execution and
 * add time. Every report goes through saveToLocalFile, which picks a file by type under a
 * per-process directory.
 */
package org.velreren.basecore.jobquequ.monitor;

import android.text.TextUtils;

import com.velreren.baselib.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.constant.ApplicationContext;
import org.velreren.basecore.io.FileUtils;
import org.velreren.basecore.thread.CommonPathManager;
import org.velreren.basecore.utils.DeviceUtil;

public class JobMonitor {
    private static final boolean JOB_MONITOR = false;
    /**
     * Batch size for summaries: a merge runs whenever jobCount reaches a multiple of this, such as
     * after the 5th, 10th and 15th record.
     */
    private static final int JOB_STAT_COUNT = 5;
    public static final String TAG = "ThreadMonitor";
    /**
     * Type codes passed to saveToLocalFile; each one selects a single report file name.
     */
    private static final int TYPE_TASK_ADD_TIME = 5;
    private static final int TYPE_TASK_AVG = 1;
    private static final int TYPE_TASK_COUNT = 3;
    private static final int TYPE_TASK_EXCUTE_TIME = 4;
    private static final int TYPE_TASK_WAIT_TIME = 2;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed monitor.
     */
    private static volatile JobMonitor instance;
    private int jobCount;
    /**
     * Records are only ever added here, so each summary covers every record since the monitor was
     * created, not just the latest batch.
     */
    private List<JobStatByWaitTime> jobInfoList;

    private JobMonitor() {
        this.jobInfoList = new ArrayList();
        this.jobCount = 0;
    }

    /**
     * The unsynchronized first check skips the lock once the instance exists; the second check
     * inside the lock stops two threads that both saw null from each creating one.
     */
    public static JobMonitor getInstance() {
        if (instance == null) {
            synchronized (JobMonitor.class) {
                if (instance == null) {
                    instance = new JobMonitor();
                }
            }
        }
        return instance;
    }

    public synchronized void monitor(JobStatByWaitTime jobStat) {
    }

    /**
     * Example: the fifth call makes jobCount 5, 5 % 5 == 0, and a merge runs over all five
     * records; calls six to nine only append, and the tenth merges all ten.
     */
    private void addJobInfo(JobStatByWaitTime statInfo) {
        this.jobInfoList.add(statInfo);
        this.jobCount++;
        if (this.jobCount % JOB_STAT_COUNT == 0) {
            mergeJobInfoList();
        }
    }

    private void mergeJobInfoList() {
        String sb;
        // Works on a copy so that the in-place sort in jobStatByWaitTime reorders only the
        // snapshot, leaving jobInfoList in arrival order.
        List<JobStatByWaitTime> jobInfoListCopy = new ArrayList<>(this.jobInfoList);
        if (jobInfoListCopy.size() == 0) {
            return;
        }
        int totalCount = jobInfoListCopy.size();
        long totalWaitTime = 0;
        long totalExecuteTime = 0;
        long totalAddTime = 0;
        HashMap<String, List<JobTimeInfo>> jobTimeInfoMap = new HashMap<>();
        for (JobStatByWaitTime stat : jobInfoListCopy) {
            totalWaitTime += stat.getWaitTime();
            totalExecuteTime += stat.getExcutionTime();
            totalAddTime += stat.getAddTime();
            // Groups records by job name, keeping only wait and execution time per entry; the
            // first record for a name creates its list.
            if (jobTimeInfoMap.containsKey(stat.getJobName())) {
                JobTimeInfo jobTimeInfo = new JobTimeInfo();
                jobTimeInfo.setWaitTime(stat.getWaitTime());
                jobTimeInfo.setExcuteTime(stat.getExcutionTime());
                jobTimeInfoMap.get(stat.getJobName()).add(jobTimeInfo);
            } else {
                List<JobTimeInfo> jobTimeInfoList = new ArrayList<>();
                JobTimeInfo jobTimeInfo = new JobTimeInfo();
                jobTimeInfo.setWaitTime(stat.getWaitTime());
                jobTimeInfo.setExcuteTime(stat.getExcutionTime());
                jobTimeInfoList.add(jobTimeInfo);
                jobTimeInfoMap.put(stat.getJobName(), jobTimeInfoList);
            }
        }
        // Averages are taken over every record in the snapshot; for example, five records with
        // total wait 23 give avgWaitTime 4.6. totalCount cannot be zero because of the empty check
        // above.
        float avgWaitTime = (((float) totalWaitTime) * 1.0f) / (totalCount * 1.0f);
        float avgAddTime = (((float) totalAddTime) * 1.0f) / (totalCount * 1.0f);
        float avgExcuteTime = (((float) totalExecuteTime) * 1.0f) / (totalCount * 1.0f);
        StringBuilder sb2 = new StringBuilder();
        sb2.append("totalTask:").append(totalCount).append(",");
        sb2.append("avgAddTime:").append(avgAddTime).append(",");
        sb2.append("avgWaitTime:").append(avgWaitTime).append(",");
        sb2.append("avgExcuteTime:").append(avgExcuteTime).append("\n");
        sb = sb2.toString();
        DebugLog.log("ThreadMonitor", sb);
        // The summary is written with the flag true, while each ranking report below passes false.
        saveToLocalFile(TYPE_TASK_AVG, sb, true);
        analysis(jobInfoListCopy, jobTimeInfoMap);
    }

    private void analysis(List<JobStatByWaitTime> jobInfoListCopy, HashMap<String, List<JobTimeInfo>> jobTimeInfoMap) {
        // jobStatByWaitTime sorts the snapshot in place, but the later methods build and sort
        // their own lists, so their output does not depend on that order.
        jobStatByCount(jobTimeInfoMap);
        jobStatByWaitTime(jobInfoListCopy);
        jobStatByExcuteTime(jobInfoListCopy);
        jobStatByAddTime(jobInfoListCopy);
    }

    private void jobStatByAddTime(List<JobStatByWaitTime> jobInfoListCopy) {
        if (jobInfoListCopy == null || jobInfoListCopy.isEmpty()) {
            return;
        }
        List<AddTimeJobStat> addTimeJobStats = new ArrayList<>();
        for (JobStatByWaitTime jobStatByWaitTime : jobInfoListCopy) {
            AddTimeJobStat addTimeJobStat = new AddTimeJobStat();
            addTimeJobStat.setJobName(jobStatByWaitTime.getJobName());
            addTimeJobStat.setAddTime(jobStatByWaitTime.getAddTime());
            addTimeJobStats.add(addTimeJobStat);
        }
        // The order comes from AddTimeJobStat's own comparison.
        Collections.sort(addTimeJobStats);
        // With ten or more records only the first nine sorted entries are kept; for example, 12
        // records give 9 lines, while 8 records give all 8.
        List<AddTimeJobStat> subList = jobInfoListCopy.size() >= 10 ? addTimeJobStats.subList(0, 9) : addTimeJobStats;
        DebugLog.log("ThreadMonitor", ">>>>>>jobStatByAddTime");
        StringBuilder sb = new StringBuilder();
        for (AddTimeJobStat stat : subList) {
            sb.append(stat.toString());
            sb.append("\n");
            DebugLog.log("ThreadMonitor", stat.toString());
        }
        saveToLocalFile(TYPE_TASK_ADD_TIME, sb.toString(), false);
    }

    private void jobStatByWaitTime(List<JobStatByWaitTime> jobInfoListCopy) {
        if (jobInfoListCopy == null || jobInfoListCopy.isEmpty()) {
            return;
        }
        // Sorts the snapshot itself using JobStatByWaitTime's comparison, and the same nine-entry
        // cap as the add-time ranking follows.
        Collections.sort(jobInfoListCopy);
        List<JobStatByWaitTime> subList = jobInfoListCopy.size() >= 10 ? jobInfoListCopy.subList(0, 9) : jobInfoListCopy;
        DebugLog.log("ThreadMonitor", ">>>>>>jobStatByWaitTime");
        StringBuilder sb = new StringBuilder();
        for (JobStatByWaitTime stat : subList) {
            sb.append(stat.toString());
            sb.append("\n");
            DebugLog.log("ThreadMonitor", stat.toString());
        }
        saveToLocalFile(TYPE_TASK_WAIT_TIME, sb.toString(), false);
    }

    private void jobStatByExcuteTime(List<JobStatByWaitTime> jobInfoListCopy) {
        if (jobInfoListCopy == null || jobInfoListCopy.isEmpty()) {
            return;
        }
        List<JobStatByExcuteTime> jobStatByExcuteTimes = new ArrayList<>();
        for (JobStatByWaitTime jobStatByWaitTime : jobInfoListCopy) {
            JobStatByExcuteTime jobStatByExcuteTime = new JobStatByExcuteTime();
            jobStatByExcuteTime.setJobName(jobStatByWaitTime.getJobName());
            jobStatByExcuteTime.setExcutionTime(jobStatByWaitTime.getExcutionTime());
            jobStatByExcuteTimes.add(jobStatByExcuteTime);
        }
        Collections.sort(jobStatByExcuteTimes);
        // The cap is checked on the snapshot size, which always equals the size of the list built
        // from it.
        List<JobStatByExcuteTime> subList = jobInfoListCopy.size() >= 10 ? jobStatByExcuteTimes.subList(0, 9) : jobStatByExcuteTimes;
        DebugLog.log("ThreadMonitor", ">>>>>>JobStatByExcuteTime");
        StringBuilder sb = new StringBuilder();
        for (JobStatByExcuteTime stat : subList) {
            sb.append(stat.toString());
            sb.append("\n");
            DebugLog.log("ThreadMonitor", stat.toString());
        }
        saveToLocalFile(TYPE_TASK_EXCUTE_TIME, sb.toString(), false);
    }

    private void jobStatByCount(HashMap<String, List<JobTimeInfo>> jobTimeInfoMap) {
        if (jobTimeInfoMap == null || jobTimeInfoMap.size() == 0) {
            return;
        }
        List<JobStatByCount> jobStatByCounts = new ArrayList<>();
        for (Map.Entry<String, List<JobTimeInfo>> jobInfoEntrySet : jobTimeInfoMap.entrySet()) {
            String jobName = jobInfoEntrySet.getKey();
            List<JobTimeInfo> jobTimeInfoList = jobInfoEntrySet.getValue();
            // Lists built by mergeJobInfoList always hold at least one entry; this check only
            // skips null or empty ones.
            if (jobTimeInfoList != null && jobTimeInfoList.size() > 0) {
                float tolWaitTime = 0.0f;
                float totExcuteTime = 0.0f;
                for (JobTimeInfo jobTimeInfo : jobTimeInfoList) {
                    tolWaitTime += jobTimeInfo.getWaitTime();
                    totExcuteTime += jobTimeInfo.getExcuteTime();
                }
                // Example: a job seen twice with waits 4 and 6 and execution times 10 and 20 gives
                // count 2, average wait 5.0 and average execution 15.0.
                jobStatByCounts.add(new JobStatByCount(jobName, jobTimeInfoList.size(), tolWaitTime / (jobTimeInfoList.size() * 1.0f), totExcuteTime / (jobTimeInfoList.size() * 1.0f)));
            }
        }
        DebugLog.log("ThreadMonitor", ">>>>>>jobStatByCount");
        // Unlike the other rankings, every job name is written, with no cap on entries.
        Collections.sort(jobStatByCounts);
        StringBuilder sb = new StringBuilder();
        for (JobStatByCount stat : jobStatByCounts) {
            sb.append(stat.toString());
            sb.append("\n");
            DebugLog.log("ThreadMonitor", stat.toString());
        }
        saveToLocalFile(TYPE_TASK_COUNT, sb.toString(), false);
    }

    private synchronized void saveToLocalFile(int type, String msg, boolean isName) {
        String name = "";
        try {
            // If the process name cannot be read, name stays empty and the files land in the bare
            // jobmanager directory path.
            name = DeviceUtil.getCurrentProcessName(ApplicationContext.app);
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
        }
        String fileName = "";
        // Any other type leaves fileName empty, and nothing is written.
        switch (type) {
            case TYPE_TASK_AVG:
                // The process name is appended directly to the directory string, so each process
                // writes its own set of report files.
                fileName = CommonPathManager.getExternalFilesDir(ApplicationContext.app, "jobmanager") + name + "/task_avg_info.log";
                break;
            case TYPE_TASK_WAIT_TIME:
                fileName = CommonPathManager.getExternalFilesDir(ApplicationContext.app, "jobmanager") + name + "/task_wait_time.log";
                break;
            case TYPE_TASK_COUNT:
                fileName = CommonPathManager.getExternalFilesDir(ApplicationContext.app, "jobmanager") + name + "/task_count.log";
                break;
            case TYPE_TASK_EXCUTE_TIME:
                fileName = CommonPathManager.getExternalFilesDir(ApplicationContext.app, "jobmanager") + name + "/task_excute_time.log";
                break;
            case TYPE_TASK_ADD_TIME:
                fileName = CommonPathManager.getExternalFilesDir(ApplicationContext.app, "jobmanager") + name + "/task_add_time.log";
                break;
        }
        if (!TextUtils.isEmpty(fileName)) {
            // The flag from the caller is passed through unchanged to FileUtils.string2File.
            FileUtils.string2File(msg, fileName, isName);
        }
    }
}
