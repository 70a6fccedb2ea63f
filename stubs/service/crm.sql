-- Stand-in CRM service's database (H2 in MSSQLServer mode): schema and seed data.

-- organisations and their users; crm_host is the directory host that answers for the organisation
create table crm_org (id int primary key, org_name varchar(50), crm_host varchar(20));
create table crm_user (id int primary key, org_id int, user_name varchar(50), user_pass varchar(50),
    user_fullname varchar(50), jump_url varchar(200));

-- the contacts table's field names (mGetMobileRecord)
create table crm_mobilerecord (org_id int, crm_table varchar(50), crm_name varchar(50), crm_phone varchar(50),
    crm_address varchar(50), crm_email varchar(50));
-- mobile settings (mGetMobileSz), their modules (mGetMobiledataNoSession), list views, child tables
create table crm_mobilesz (id int primary key, org_id int, crm_name varchar(50), crm_iswork varchar(2),
    crm_isevent varchar(2), crm_isrw varchar(2), crm_isybb varchar(2), crm_ishist varchar(2));
create table crm_mobiledata (id int primary key, org_id int, crm_mobileid int, crm_table varchar(50),
    crm_tablename varchar(50));
create table crm_mobileview (id int primary key, org_id int, crm_table varchar(50), crm_mobiledataid int,
    crm_showfield1 varchar(50), crm_showfieldname1 varchar(50), crm_showfield2 varchar(50), crm_showfieldname2 varchar(50),
    crm_showfield3 varchar(50), crm_showfieldname3 varchar(50), crm_showfield4 varchar(50), crm_showfieldname4 varchar(50));
create table crm_mobilechild (id int primary key, crm_mobiledataid int, crm_table varchar(50), crm_tablename varchar(50));
-- custom fields
create table crm_zdyzd (id int primary key, org_id int, mtype varchar(50), crm_type varchar(20), crm_sign varchar(50),
    crm_zdname varchar(50), crm_isedit int, crm_isspeed int);
-- approvals waiting, and the fields an approval shows
create table crm_approval (id int primary key, org_id int, crm_approvalid int, crm_tableid int, crm_tjr varchar(50),
    crm_approval varchar(50), create_time timestamp);
create table crm_approvalfield (id int primary key, crm_approvalid int, sobjecttype varchar(50), label varchar(50),
    namefield varchar(50));
-- mail accounts
create table dzyj (id int primary key, org_id int, crm_name varchar(50), crm_smtp varchar(50), crm_smtpport varchar(10),
    crm_smtpssl varchar(2), crm_email varchar(50), crm_pass varchar(50));
-- codes confirmed by scanning
create table crm_scancode (id int identity primary key, org_id int, user_name varchar(50), code varchar(200));

-- module tables
create table crm_lxr (id int primary key, org_id int, isdelete int default 0, crm_surname varchar(50),
    crm_mobile varchar(50), crm_email varchar(50), crm_street varchar(100));
create table crm_event (id int primary key, org_id int, isdelete int default 0, crm_subject varchar(100),
    crm_description varchar(200), crm_position varchar(100), crm_date timestamp, crm_time varchar(10),
    crm_xsqijian varchar(10));
create table crm_report_main (id int primary key, org_id int, isdelete int default 0, crm_name varchar(50));

insert into crm_org values (1, '示例机构', 'cn01'), (2, '北方分部', 'login');
insert into crm_user values
    (7, 1, 'admin', 'secret123', '王经理', 'http://cn01.crm-service.example/mobile/mindex.jsp?menu=1&mszid=1&f=1'),
    (8, 2, 'north', 'secret456', '李主管', 'http://cn01.crm-service.example/mobile/mindex.jsp?menu=1&mszid=2&f=1');

insert into crm_mobilerecord values (1, 'crm_lxr', 'crm_surname', 'crm_mobile', 'crm_street', 'crm_email');
insert into crm_mobilesz values (1, 1, '客户管理', '1', '1', '0', '0', '1');
insert into crm_mobiledata values (11, 1, 1, 'crm_lxr', '联系人'), (12, 1, 1, 'crm_event', '日程'),
    (13, 1, 1, 'crm_bg', '报告');
insert into crm_mobileview values
    (21, 1, 'crm_lxr', 11, 'crm_surname', '姓名', 'crm_mobile', '手机', 'crm_email', '邮箱', 'crm_street', '地址'),
    (22, 1, 'crm_event', 12, 'crm_subject', '主题', 'crm_date', '日期', 'crm_time', '时间', 'crm_position', '地点');
insert into crm_mobilechild values (31, 11, 'crm_event', '相关日程');
insert into crm_zdyzd values
    (41, 1, 'crm_lxr', 'text', '姓名', 'crm_surname', 1, 1),
    (42, 1, 'crm_lxr', 'text', '手机', 'crm_mobile', 1, 1),
    (43, 1, 'crm_lxr', 'text', '邮箱', 'crm_email', 1, 0),
    (44, 1, 'crm_event', 'text', '主题', 'crm_subject', 1, 1);
insert into crm_approval values (51, 1, 5, 2, '张三', '联系人审批', '2014-08-21 16:00:00');
insert into crm_approvalfield values (61, 5, 'crm_lxr', '编号', 'id'), (62, 5, 'crm_lxr', '姓名', 'crm_surname'),
    (63, 5, 'crm_lxr', '手机', 'crm_mobile');
insert into dzyj values (71, 1, '公司邮箱', '127.0.0.1', '3025', '0', 'sales@crm.example', 'mailpass');

insert into crm_lxr (id, org_id, crm_surname, crm_mobile, crm_email, crm_street) values
    (1, 1, '张三', '13900000001', 'zhang@crm.example', '北京路1号'),
    (2, 1, '李四', '13900000002', 'li@crm.example', '上海路2号'),
    (3, 1, '王五', '13900000003', '', '');
insert into crm_event (id, org_id, crm_subject, crm_description, crm_position, crm_date, crm_time, crm_xsqijian) values
    (1, 1, '拜访客户', '带上合同', '北京路1号', '2026-12-21 00:00:00', '09:30:00', '01:30:00'),
    (2, 1, '周会', '总结本周', '会议室', '2026-12-22 00:00:00', '14:00:00', '01:00:00');
insert into crm_report_main (id, org_id, crm_name) values (1, 1, '月度销售报告');
