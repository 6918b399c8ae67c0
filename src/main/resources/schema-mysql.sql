-- Tables of service number 1 (MySQL dialect). Another service number takes the same tables
-- with its own number as the suffix.

create table im_seq_dmail_info_1 (idx int not null auto_increment primary key);
create table im_seq_enc_dmail_1 (idx int not null auto_increment primary key);
create table im_seq_dmail_template_1 (idx int not null auto_increment primary key);

create table im_dmail_info_1 (
    seqidx int not null primary key,
    subject varchar(200),
    qry text,
    reject_slist_idx int,
    block_group_idx int,
    mailfrom varchar(200),
    mailto varchar(200),
    replyto varchar(200),
    errorsto varchar(200),
    html int,
    encoding int,
    charset varchar(20),
    sdate char(14),
    tdate char(14),
    duration_set int,
    click_set int,
    site_set int,
    gubun varchar(100),
    rname varchar(100),
    msgflag int,
    content longtext,
    atc_set int,
    mtype int,
    u_idx int,
    g_idx int
);

create table im_enc_dmail_1 (
    idx int not null primary key,
    seqidx int not null,
    fileinfo varchar(255),
    content longtext
);

create table im_dmail_info_aux_1 (
    seqidx int not null primary key,
    subject varchar(200),
    hint varchar(200),
    skey varchar(100),
    filename varchar(255),
    content longtext
);

create table im_dmail_query_1 (
    seqidx int not null,
    qry_order int not null,
    rname varchar(100),
    qry text,
    primary key (seqidx, qry_order)
);

create table im_dmail_alter_1 (
    seqidx int not null primary key,
    content longtext
);

create table im_dmail_template_1 (
    idx int not null primary key,
    name varchar(200),
    content longtext
);
