-- SQL Server stand-in for the app's tests and local runs: seed data loaded after schema.sql by
-- sqlserver.SqlServerStandIn. Dates of the piece-work records are relative to the day the stand-in starts
-- (today / yesterday), so the "today" queries of the app return rows.

INSERT INTO Department (BuMenDaiHao, BuMenMingCheng, ChuanZhen) VALUES
 ('D01', '缝制一组', NULL),
 ('D02', '缝制二组', '工价二'),
 ('D03', '缝制三组', '工价三');

INSERT INTO HR08A (HR08A001, HR08A002, HR08A003, HR08A005, HR08A029, HR08A043, HR08A058, HR08A059) VALUES
 (1001, '张三', 'K1001', 'D01', 0, 'G001', NULL, NULL),
 (1002, '李四', 'K1002', 'D02', 0, 'G002', NULL, NULL),
 (1003, '王五', 'K1003', 'D03', 0, 'G003', NULL, NULL),
 (1004, '赵六', '',      'D01', 0, 'G004', NULL, NULL),
 (1005, '钱七', 'K1005', 'D01', 1, 'G005', NULL, NULL);

INSERT INTO HR44A (HR44A001, HR44A002, HR44A005) VALUES
 ('K2024-01', '男式衬衫', 3),
 ('K2024-02', '女式连衣裙', 2),
 ('K2024-03', '童装T恤', 1);

-- K2024-01 has process versions 1 and 2; process 2 of both versions shares HR45A018/HR45A019 but not HR45A004
INSERT INTO HR45A (HR45A001, HR45A002, HR45A003, HR45A004, HR45A010, HR45A013, HR45A015, HR45A018, HR45A019) VALUES
 ('K2024-01', '1', '裁片', 0.50, 0, '1', 'L1', 0.55, 0.60),
 ('K2024-01', '2', '合肩', 0.80, 0, '1', 'L1', 0.85, 0.90),
 ('K2024-01', '3', '上领', 1.20, 1, '1', 'L2', 1.30, 1.40),
 ('K2024-01', '1', '裁片', 0.50, 0, '2', 'L1', 0.55, 0.60),
 ('K2024-01', '2', '合肩', 0.90, 0, '2', 'L1', 0.85, 0.90),
 ('K2024-01', '3', '上领', 1.20, 1, '2', 'L2', 1.30, 1.40),
 ('K2024-02', '1', '拼缝', 0.70, 0, '1', 'L1', 0.75, 0.80),
 ('K2024-02', '2', '上拉链', 1.50, 1, '1', 'L2', 1.60, 1.70);

INSERT INTO HR110A (HR110A001, HR110A002, HR110A003, HR110A004, HR110A005) VALUES
 ('K2024-01', '1', '1', '裁片', 0.50),
 ('K2024-01', '1', '2', '合肩', 0.80),
 ('K2024-01', '1', '3', '上领', 1.20),
 ('K2024-02', '1', '1', '拼缝', 0.70),
 ('K2024-02', '1', '2', '上拉链', 1.50);

INSERT INTO HR46A (HR46A001, HR46A002, HR46A004, HR46A005, HR46A022, HR46A037) VALUES
 ('CC001', 'ZD-001', '1', 'K2024-01', '周裁', '1'),
 ('CC002', 'ZD-001', '2', 'K2024-01', '周裁', '2'),
 ('CC003', 'ZD-002', '1', 'K2024-02', '吴裁', '1');

INSERT INTO HR49A (HR49A001, HR49A002, HR49A003, HR49A005, HR49A006, HR49A007, HR49A022, HR49A023, HR49A026, HR49A027) VALUES
 ('CC001', 'K2024-01', 'M',  '白', 10, '0000000101', '1', 1, '1', 'Z0001'),
 ('CC001', 'K2024-01', 'M',  '白', 10, '0000000102', '1', 2, '1', 'Z0001'),
 ('CC001', 'K2024-01', 'M',  '白', 10, '0000000103', '1', 3, '1', 'Z0001'),
 ('CC001', 'K2024-01', 'L',  '白', 12, '0000000104', '2', 1, '1', 'Z0002'),
 ('CC001', 'K2024-01', 'L',  '白', 12, '0000000105', '2', 2, '1', 'Z0002'),
 ('CC001', 'K2024-01', 'L',  '白', 12, '0000000106', '2', 3, '1', 'Z0002'),
 ('CC001', 'K2024-01', 'M',  '蓝',  8, '0000000107', '3', 1, '1', 'Z0003'),
 ('CC001', 'K2024-01', 'M',  '蓝',  8, '0000000108', '3', 2, '1', 'Z0003'),
 ('CC001', 'K2024-01', 'M',  '蓝',  8, '0000000109', '3', 3, '1', 'Z0003'),
 ('CC002', 'K2024-01', 'M',  '白', 10, '0000000201', '1', 1, '2', 'Z0004'),
 ('CC002', 'K2024-01', 'M',  '白', 10, '0000000202', '1', 2, '2', 'Z0004'),
 ('CC002', 'K2024-01', 'M',  '白', 10, '0000000203', '1', 3, '2', 'Z0004'),
 ('CC002', 'K2024-01', 'XL', '蓝', 15, '0000000204', '2', 1, '2', 'Z0005'),
 ('CC002', 'K2024-01', 'XL', '蓝', 15, '0000000205', '2', 2, '2', 'Z0005'),
 ('CC002', 'K2024-01', 'XL', '蓝', 15, '0000000206', '2', 3, '2', 'Z0005'),
 ('CC003', 'K2024-02', 'S',  '红', 20, '0000000301', '1', 1, '1', 'Z0006'),
 ('CC003', 'K2024-02', 'S',  '红', 20, '0000000302', '1', 2, '1', 'Z0006'),
 ('CC003', 'K2024-02', 'M',  '红', 20, '0000000303', '2', 1, '1', 'Z0007'),
 ('CC003', 'K2024-02', 'M',  '红', 20, '0000000304', '2', 2, '1', 'Z0007');

-- already recorded tickets: today (1001 x3, 1002 x2, 1003 x1 with a changed quantity) and yesterday (1001, 1003)
INSERT INTO HR111A (HR111A001, HR111A002, HR111A003, HR111A004, HR111A006, HR111A008) VALUES
 ('0000000101', 1001, FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), 10, NULL, DATEADD(MINUTE, 485, CAST(CURRENT_DATE AS TIMESTAMP))),
 ('0000000104', 1001, FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), 12, NULL, DATEADD(MINUTE, 490, CAST(CURRENT_DATE AS TIMESTAMP))),
 ('0000000301', 1001, FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), 20, NULL, DATEADD(MINUTE, 495, CAST(CURRENT_DATE AS TIMESTAMP))),
 ('0000000102', 1002, FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), 10, NULL, DATEADD(MINUTE, 500, CAST(CURRENT_DATE AS TIMESTAMP))),
 ('0000000202', 1002, FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'), 10, NULL, DATEADD(MINUTE, 505, CAST(CURRENT_DATE AS TIMESTAMP))),
 ('0000000107', 1003, FORMATDATETIME(CURRENT_DATE, 'yyyy-MM-dd'),  7, '数量有误', DATEADD(MINUTE, 510, CAST(CURRENT_DATE AS TIMESTAMP))),
 ('0000000201', 1001, FORMATDATETIME(DATEADD(DAY, -1, CURRENT_DATE), 'yyyy-MM-dd'), 10, NULL, DATEADD(MINUTE, 485 - 1440, CAST(CURRENT_DATE AS TIMESTAMP))),
 ('0000000204', 1003, FORMATDATETIME(DATEADD(DAY, -1, CURRENT_DATE), 'yyyy-MM-dd'), 15, NULL, DATEADD(MINUTE, 490 - 1440, CAST(CURRENT_DATE AS TIMESTAMP)));

INSERT INTO HR50A (HR50A001, HR50A003, HR50A004, HR50A005, HR50A006, HR50A007, HR50A008, HR50A009, HR50A010, HR50A012,
                   HR50A023, HR50A024, HR50A033, HR50A036, HR50A039, HR50A046, HR50A047) VALUES
 ('0000000101', 'ZD-001', 'CC001', '1', '1', 'K2024-01', '白', 'M',  '1', '1', 'G001', 10, 10, 'gc_nolocation', 'gc_lock', '1', '1'),
 ('0000000104', 'ZD-001', 'CC001', '1', '1', 'K2024-01', '白', 'L',  '1', '2', 'G001', 12, 12, 'gc_nolocation', 'gc_lock', '1', '1'),
 ('0000000301', 'ZD-002', 'CC003', '1', '1', 'K2024-02', '红', 'S',  '1', '1', 'G001', 20, 20, 'gc_nolocation', 'gc_lock', '1', '1'),
 ('0000000102', 'ZD-001', 'CC001', '2', '1', 'K2024-01', '白', 'M',  '1', '1', 'G002', 10, 10, 'gc_nolocation', 'gc_lock', '1', '1'),
 ('0000000202', 'ZD-001', 'CC002', '2', '2', 'K2024-01', '白', 'M',  '1', '1', 'G002', 10, 10, 'gc_nolocation', 'gc_lock', '2', '1'),
 ('0000000107', 'ZD-001', 'CC001', '1', '1', 'K2024-01', '蓝', 'M',  '1', '3', 'G003',  8,  7, 'gc_nolocation', 'gc_lock', '1', '1'),
 ('0000000201', 'ZD-001', 'CC002', '1', '2', 'K2024-01', '白', 'M',  '1', '1', 'G001', 10, 10, 'gc_nolocation', 'gc_lock', '2', '1'),
 ('0000000204', 'ZD-001', 'CC002', '1', '2', 'K2024-01', '蓝', 'XL', '1', '2', 'G003', 15, 15, 'gc_nolocation', 'gc_lock', '2', '1');

-- an earlier sign-in (yesterday) of worker 1001
INSERT INTO HR16A (HR16A001, HR16A002, HR16A003, HR16A004, HR16A005, HR16A006, HR16A007) VALUES
 ('K1001', DATEADD(MINUTE, 470 - 1440, CAST(CURRENT_DATE AS TIMESTAMP)),
  FORMATDATETIME(DATEADD(DAY, -1, CURRENT_DATE), 'yyyy-MM-dd'), '07:50', 'ShouJi', 0, 1001);

INSERT INTO YuanGongGongXu_Z (TiaoXingMa, YuanGongGongHao, GongXuBianHao) VALUES
 ('T0001', 'G001', '1'),
 ('T0001', 'G001', '3'),
 ('T0002', 'G002', '2');

INSERT INTO GongXuSheZhi (BianHao, GongXuMingCheng) VALUES
 ('1', '裁片'),
 ('2', '合肩'),
 ('3', '上领'),
 ('4', '');

INSERT INTO GaiShuYuanYin_Z (GaiShuYuanYin) VALUES
 ('数量有误'),
 ('返工'),
 ('裁片短少');

INSERT INTO UserInfo (UserNo, UserName, pwd_mobile, Note, shoujiId) VALUES
 ('administrator', '管理员', 'admin888', '管理员备注：请勿删除', NULL),
 ('u001', '普通用户', '123456', NULL, NULL);

-- login counter 0 and NO licensed seat: (select top 1 S09A001 from S09A) < (select top 1 UserNumber from S04A) is false
INSERT INTO S09A (S09A001) VALUES (0);
INSERT INTO S04A (UserNumber) VALUES (0);
