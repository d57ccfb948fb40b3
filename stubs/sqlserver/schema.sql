-- SQL Server stand-in for the app's tests and local runs: schema loaded into a fresh in-memory H2
-- (MODE=MSSQLServer) by sqlserver.SqlServerStandIn. Holds every table and column the app's SQL names
-- (dao/ProductionDao.java, dao/RecordQuery.java, auth/UserLoginTask.kt), with plausible SQL Server types.

-- workers
CREATE TABLE HR08A (
  HR08A001 INT PRIMARY KEY,          -- worker id
  HR08A002 NVARCHAR(50),             -- name
  HR08A003 NVARCHAR(20),             -- attendance card no (must be non-empty to sign in)
  HR08A005 NVARCHAR(20),             -- department code (Department.BuMenDaiHao)
  HR08A029 INT,                      -- 1 = left the company
  HR08A043 NVARCHAR(20),             -- worker number
  HR08A058 NVARCHAR(100),            -- device bound at login
  HR08A059 NVARCHAR(30)              -- date of binding
);

CREATE TABLE Department (
  BuMenDaiHao NVARCHAR(20) PRIMARY KEY,
  BuMenMingCheng NVARCHAR(50),
  ChuanZhen NVARCHAR(20)             -- price kind: NULL/'' = HR45A004, '工价二' = HR45A018, '工价三' = HR45A019
);

-- styles
CREATE TABLE HR44A (
  HR44A001 NVARCHAR(30) PRIMARY KEY, -- style code
  HR44A002 NVARCHAR(50),             -- style name
  HR44A005 INT                       -- ordering
);

-- processes and prices per style and process version
CREATE TABLE HR45A (
  HR45A001 NVARCHAR(30),             -- style
  HR45A002 NVARCHAR(10),             -- process code (numeric text)
  HR45A003 NVARCHAR(50),             -- process name
  HR45A004 DECIMAL(18,4),            -- price
  HR45A010 INT,                      -- 1 = counting process of the bundle
  HR45A013 NVARCHAR(10),             -- process version
  HR45A015 NVARCHAR(10),             -- line code
  HR45A018 DECIMAL(18,4),            -- price kind 2
  HR45A019 DECIMAL(18,4)             -- price kind 3
);

-- cutting orders
CREATE TABLE HR46A (
  HR46A001 NVARCHAR(30) PRIMARY KEY, -- cutting order no
  HR46A002 NVARCHAR(30),             -- contract (production order) no
  HR46A004 NVARCHAR(20),             -- bed
  HR46A005 NVARCHAR(30),             -- style
  HR46A022 NVARCHAR(50),             -- cutter name
  HR46A037 NVARCHAR(10)              -- process version
);

-- bundle tickets: one ticket per bundle and process
CREATE TABLE HR49A (
  HR49A001 NVARCHAR(30),             -- cutting order no
  HR49A002 NVARCHAR(30),             -- style
  HR49A003 NVARCHAR(20),             -- size
  HR49A005 NVARCHAR(20),             -- colour
  HR49A006 INT,                      -- quantity
  HR49A007 NVARCHAR(20) PRIMARY KEY, -- ticket no (10 digits)
  HR49A022 NVARCHAR(10),             -- bundle no
  HR49A023 INT,                      -- process code
  HR49A026 NVARCHAR(10),             -- process version
  HR49A027 NVARCHAR(30)              -- bundle barcode
);

-- piece-work records (detail)
CREATE TABLE HR50A (
  HR50A001 NVARCHAR(20),             -- ticket no
  HR50A003 NVARCHAR(30),             -- contract no
  HR50A004 NVARCHAR(30),             -- cutting order no
  HR50A005 NVARCHAR(10),             -- process code
  HR50A006 NVARCHAR(20),             -- bed
  HR50A007 NVARCHAR(30),             -- style
  HR50A008 NVARCHAR(20),             -- colour
  HR50A009 NVARCHAR(20),             -- size
  HR50A010 NVARCHAR(10),
  HR50A012 NVARCHAR(10),             -- bundle no
  HR50A023 NVARCHAR(20),             -- worker number
  HR50A024 INT,
  HR50A033 INT,                      -- quantity
  HR50A036 NVARCHAR(30),
  HR50A039 NVARCHAR(30),
  HR50A046 NVARCHAR(10),             -- process version
  HR50A047 NVARCHAR(10)
);

CREATE TABLE HR110A (
  HR110A001 NVARCHAR(30),            -- style
  HR110A002 NVARCHAR(10),
  HR110A003 NVARCHAR(10),            -- process code
  HR110A004 NVARCHAR(50),            -- process name
  HR110A005 DECIMAL(18,4)            -- price
);

-- piece-work records (who, when, how many)
CREATE TABLE HR111A (
  HR111A001 NVARCHAR(20),            -- ticket no
  HR111A002 INT,                     -- worker id (HR08A001)
  HR111A003 VARCHAR(10),             -- work date yyyy-MM-dd
  HR111A004 INT,                     -- quantity
  HR111A006 NVARCHAR(100),           -- reason of a changed quantity
  HR111A007 NVARCHAR(50),
  HR111A008 DATETIME,                -- recording time
  HR111A009 NVARCHAR(50),
  HR111A010 NVARCHAR(50),
  HR111A011 NVARCHAR(50)
);

-- sign-ins: exactly the 7 columns the sign-in insert selects, in that order
CREATE TABLE HR16A (
  HR16A001 NVARCHAR(20),             -- card no
  HR16A002 DATETIME,                 -- sign-in time (minutes)
  HR16A003 VARCHAR(10),              -- date
  HR16A004 VARCHAR(10),              -- time HH:mm
  HR16A005 NVARCHAR(20),             -- source
  HR16A006 INT,
  HR16A007 INT                       -- worker id
);

CREATE TABLE YuanGongGongXu_Z (
  TiaoXingMa NVARCHAR(30),
  YuanGongGongHao NVARCHAR(20),
  GongXuBianHao NVARCHAR(10)
);

CREATE TABLE GongXuSheZhi (
  BianHao NVARCHAR(10),
  GongXuMingCheng NVARCHAR(50)
);

CREATE TABLE GaiShuYuanYin_Z (
  GaiShuYuanYin NVARCHAR(100)
);

CREATE TABLE UserInfo (
  UserNo NVARCHAR(30) PRIMARY KEY,
  UserName NVARCHAR(50),
  pwd_mobile NVARCHAR(50),
  Note NVARCHAR(200),
  shoujiId NVARCHAR(100)
);

-- login counter
CREATE TABLE S09A (
  S09A001 INT
);

-- licensed number of users
CREATE TABLE S04A (
  UserNumber INT
);
